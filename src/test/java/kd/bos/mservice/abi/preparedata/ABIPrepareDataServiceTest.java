/*
 * Tests the prepare endpoint through host calls that post a method name and key/value parameters
 * and return the JSON answer. A one-time setup writes two source tables of one subject, one with
 * data status 1 and one with 0, and a reference from a chart to the first. The chart and report
 * calls report that status. The dashboard call finds a table through the reference row.
 */
package kd.bos.mservice.abi.preparedata;

import static kd.bos.mservice.abi.HostCalls.path;
import static kd.bos.mservice.abi.HostCalls.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /abi/prepare.do: whether the data of a chart, a report or a dashboard reference is fetched. */
class ABIPrepareDataServiceTest {

    @BeforeAll
    static void data() throws Exception {
        // Status 1 is the state the tests expect as fetched (i5pt1 gives finish true) and 0 as not
        // fetched. The reference row links chart i5chart to table i5pt1, which the dashboard test
        // resolves.
        sql("INSERT INTO T_ABI_SOURCE_TABLE (FID, FSUBJECTID, FDATASTATUS) VALUES ('i5pt1', 'i5ps', 1), ('i5pt2', 'i5ps', 0)",
            "INSERT INTO T_ABI_REFERENCE (FID, FSOURCEID, FREFTYPE, FREFTOID) VALUES ('i5pr1', 'i5chart', 'TABLE', 'i5pt1')");
    }

    /**
     * If the outer success flag is false, the test fails and shows the whole answer. Every call
     * made through this helper must therefore succeed at that level, even when its inner result
     * reports no data.
     */
    private static JSONObject data(String method, String... kv) throws Exception {
        JSONObject res = path("/abi/prepare.do", method, kv);
        assertTrue(res.getBooleanValue("success"), res.toJSONString());
        return res.getJSONObject("data");
    }

    @Test
    void chartAndReportAnswerTheFetchState() throws Exception {
        assertTrue(data("chartPrepareData", "tableId", "i5pt1").getBooleanValue("finish"));
        assertFalse(data("chartPrepareData", "tableId", "i5pt2").getBooleanValue("finish"));
        // The padded id comes back as "i5pt1", so the service trims the tableId before looking it
        // up.
        JSONObject report = data("reportPrepareData", "tableId", " i5pt1 ");
        assertTrue(report.getBooleanValue("success"));
        assertEquals("i5pt1", report.getString("tableId"));
        assertFalse(data("reportPrepareData", "tableId", "i5pt2").getBooleanValue("success"));
        // A blank id still gives a successful answer, but the inner success is false and no
        // tableId is set.
        JSONObject blank = data("reportPrepareData", "tableId", " ");
        assertFalse(blank.getBooleanValue("success"));
        assertNull(blank.getString("tableId"));
    }

    @Test
    void dashboardReferenceFindsTheTableOfItsChart() throws Exception {
        JSONObject found = data("dsbRefPrepareData", "ref", "{\"refToId\":\"i5chart\"}");
        assertEquals("i5pt1", found.getString("tableId"));
        assertTrue(found.getBooleanValue("finish"));
        // A chart with no reference row is not an error: the answer has no table and finish is
        // false.
        JSONObject none = data("dsbRefPrepareData", "ref", "{\"refToId\":\"i5other\"}");
        assertNull(none.getString("tableId"));
        assertFalse(none.getBooleanValue("finish"));
        // This call uses path directly because data() would fail the test on the outer success
        // being false, which is the result expected for a ref that is not JSON.
        assertFalse(path("/abi/prepare.do", "dsbRefPrepareData", "ref", "not json").getBooleanValue("success"));
    }
}
