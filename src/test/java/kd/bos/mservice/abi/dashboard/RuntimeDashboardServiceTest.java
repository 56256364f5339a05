/*
 * Seeds publish, resource and reference rows, then calls the runtime dashboard endpoint's
 * getPublishDsbRefInfo action with a publish id and checks the JSON that comes back. The expected
 * data follows the chain from the publish row's FSOURCEID to the reference rows with that source
 * id, with the referenced resource's name attached.
 */
package kd.bos.mservice.abi.dashboard;

import static kd.bos.mservice.abi.HostCalls.path;
import static kd.bos.mservice.abi.HostCalls.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** /abi/runtimeDashboard.do: the references of a published dashboard. */
class RuntimeDashboardServiceTest {

    @Test
    void publishedDashboardListsTheReferencesOfItsSource() throws Exception {
        // Reference i5rr3 belongs to another source, so it is left out. i5rr2 points at i5rc2,
        // which has no resource row, yet it is still one of the two references returned.
        sql("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTARGETTYPE, FSOURCEID) VALUES ('i5rp1', 'Board', 1, 'i5rd1'), ('i5rp2', 'Empty', 1, 'i5rd2')",
            "INSERT INTO T_ABI_RESOURCE (FID, FNAME, FTYPE) VALUES ('i5rc1', 'Bar', 'chart')",
            "INSERT INTO T_ABI_REFERENCE (FID, FSOURCEID, FREFTYPE, FREFTOID) VALUES"
                + " ('i5rr1', 'i5rd1', 'CHART', 'i5rc1'), ('i5rr2', 'i5rd1', 'CHART', 'i5rc2'), ('i5rr3', 'i5other', 'CHART', 'i5rc1')");
        JSONObject res = path("/abi/runtimeDashboard.do", "getPublishDsbRefInfo", "publishId", "i5rp1");
        JSONArray refs = res.getJSONArray("data");
        assertEquals(2, refs.size(), res.toJSONString());
        assertEquals("i5rc1", refs.getJSONObject(0).getString("refToId"));
        assertEquals("Bar", refs.getJSONObject(0).getString("refName"));
        assertEquals("CHART", refs.getJSONObject(1).getString("refType"));

        // A publish whose source has no references yields an empty data array. An unknown publish
        // id gives success false and an error message that contains that id.
        assertEquals(0, path("/abi/runtimeDashboard.do", "getPublishDsbRefInfo", "publishId", "i5rp2").getJSONArray("data").size());
        JSONObject missing = path("/abi/runtimeDashboard.do", "getPublishDsbRefInfo", "publishId", "i5rp9");
        assertFalse(missing.getBooleanValue("success"));
        assertTrue(missing.getString("errorMsg").contains("i5rp9"));
    }
}
