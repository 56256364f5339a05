/*
 * Calls AiQueryService methods the way the host does. Each call uses a new service with an
 * IntegratedUserContext, looks the method up by name with a string map, and reads its byte[]
 * result as UTF-8 JSON. data() builds one subject schema with four orders rows and saves one
 * dashboard whose query q1 has a filter parameter and a region linkage; every test shares that
 * dashboard id. The system properties cap executed rows at two and point file storage at a
 * temporary directory, and both are cleared after the class.
 */
package kd.bos.mservice.abi.ai.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.mservice.abi.ai.rest.dto.dashboard.DashboardFileStore;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /abi/aiQuery.do as the host calls it: a new service, its user context, then the named method. */
class AiQueryServiceTest {

    private static String dashboardId;

    @BeforeAll
    static void data() throws Exception {
        // Set before the file store below is created, so the dashboard is written under the
        // temporary root.
        System.setProperty("abi.ai.dashboard.executeRegisteredQuery.maxRows", "2");
        System.setProperty("abi.file.root", Files.createTempDirectory("abi-files").toString());
        DBExecutorImpl db = DBExecutorImpl.getInstance();
        db.execute("CREATE SCHEMA IF NOT EXISTS \"subjq\"", null);
        db.execute("CREATE TABLE \"subjq\".\"orders\" (\"region\" VARCHAR(10), \"amount\" INT)", null);
        // Region N has 5, 20 and 30, and S has 40. The filter, cap and sum tests below depend on
        // these values.
        db.execute("INSERT INTO \"subjq\".\"orders\" VALUES ('N', 5), ('N', 20), ('N', 30), ('S', 40)", null);

        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("paramName", "minAmount");
        param.put("dbField", "amount");
        param.put("dataType", "1");
        param.put("operator", "1");
        Map<String, Object> query = new LinkedHashMap<String, Object>();
        query.put("queryKey", "q1");
        // Filter and linkage placeholders follow 1=1 directly. The preview test expects 1=1 to
        // disappear once real conditions are filled in.
        query.put("sqlTemplate", "SELECT \"region\", \"amount\" FROM \"orders\" WHERE 1=1{{FILTERS}}{{LINKAGE}} ORDER BY \"amount\"");
        query.put("filterParams", Arrays.asList(param));
        query.put("linkageDimensions", Arrays.asList("region"));
        DashboardFileStore store = new DashboardFileStore();
        dashboardId = store.createDashboard("subjq", "sess1", "sales");
        store.saveQueries(dashboardId, Arrays.<Map<String, Object>>asList(query));
    }

    @AfterAll
    static void clear() {
        System.clearProperty("abi.ai.dashboard.executeRegisteredQuery.maxRows");
        System.clearProperty("abi.file.root");
    }

    private static JSONObject call(String method, Map<String, String> params) throws Exception {
        AiQueryService service = new AiQueryService();
        service.setUserContext(new IntegratedUserContext());
        // Mirrors the host's dispatch by method name; every method called here takes a Map and
        // returns JSON bytes.
        byte[] out = (byte[]) AiQueryService.class.getMethod(method, Map.class).invoke(service, params);
        return JSON.parseObject(new String(out, StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    void previewGivesTheFinalSql() throws Exception {
        // With minAmount 10 and linkage region N, the expected SQL has the amount condition, then
        // the region condition joined by AND.
        JSONObject res = call("previewRegisteredQuery", params("dashboardId", dashboardId, "queryKey", "q1",
                "filters", "{\"minAmount\":10}", "linkage", "{\"dimension\":\"region\",\"value\":\"N\"}"));
        assertTrue(res.getBooleanValue("success"), res.toJSONString());
        assertEquals("subjq", res.getJSONObject("data").getString("subjectId"));
        assertEquals("SELECT \"region\", \"amount\" FROM \"orders\" WHERE \"amount\" >= 10 AND \"region\" = 'N' ORDER BY \"amount\"",
                res.getJSONObject("data").getString("finalSql"));
    }

    @Test
    void executeReturnsMatchingRowsUpToTheCap() throws Exception {
        // minAmount given as a string filters the same as a number. N rows 20 and 30 pass, which
        // exactly meets the cap of two.
        JSONObject res = call("executeRegisteredQuery", params("dashboardId", dashboardId, "queryKey", "q1",
                "filters", "{\"minAmount\":\"10\"}", "linkage", "{\"dimension\":\"region\",\"value\":\"N\"}"));
        assertEquals(2, res.getJSONObject("data").getIntValue("rowCount"));
        assertEquals(Arrays.asList(20, 30), res.getJSONObject("data").getJSONArray("data").stream()
                .map(r -> ((JSONObject) r).getInteger("amount")).collect(java.util.stream.Collectors.toList()));

        // Without filters, all four rows count in rowCount but only two are returned, so rowCount
        // reports matches rather than the rows returned.
        JSONObject all = call("executeRegisteredQuery", params("dashboardId", dashboardId, "queryKey", "q1"));
        assertEquals(4, all.getJSONObject("data").getIntValue("rowCount"));
        assertEquals(2, all.getJSONObject("data").getJSONArray("data").size());
    }

    @Test
    void aSaveThatCannotBeWrittenKeepsTheDashboard() throws Exception {
        Map<String, Object> query = new LinkedHashMap<String, Object>();
        query.put("queryKey", "q2");
        // NaN makes the save fail with IllegalArgumentException, and the existing q1 must still
        // execute afterwards.
        query.put("threshold", Double.NaN);
        assertThrows(IllegalArgumentException.class,
                () -> new DashboardFileStore().saveQueries(dashboardId, Arrays.<Map<String, Object>>asList(query)));
        assertTrue(call("executeRegisteredQuery", params("dashboardId", dashboardId, "queryKey", "q1")).getBooleanValue("success"));
    }

    @Test
    void sqlExecuteRunsOnTheSubject() throws Exception {
        JSONObject res = call("sqlExecute", params("subjectId", "subjq",
                "sql", "SELECT \"region\", SUM(\"amount\") AS \"total\" FROM \"orders\" GROUP BY \"region\" ORDER BY \"region\""));
        // Sorted by region, the first row is N with 5 + 20 + 30 = 55.
        assertEquals(55, res.getJSONObject("data").getJSONArray("data").getJSONObject(0).getIntValue("total"));
    }

    @Test
    void iconSpriteIsTheShippedSvg() throws Exception {
        assertTrue(call("getDashboardIconSprite", params()).getJSONObject("data").getString("svg").startsWith("<svg"));
    }

    @Test
    void unknownDashboardOrQueryGivesTheErrorResponse() throws Exception {
        // Errors come back as a JSON body with success false and an errorMsg naming the missing id
        // or key, not as an exception. sqlExecute without sql fails the same way.
        JSONObject noDashboard = call("previewRegisteredQuery", params("dashboardId", "nope", "queryKey", "q1"));
        assertFalse(noDashboard.getBooleanValue("success"));
        assertTrue(noDashboard.getString("errorMsg").contains("nope"));
        JSONObject noQuery = call("executeRegisteredQuery", params("dashboardId", dashboardId, "queryKey", "q9"));
        assertTrue(noQuery.getString("errorMsg").contains("q9"));
        assertFalse(call("sqlExecute", params("subjectId", "subjq")).getBooleanValue("success"));
    }
}
