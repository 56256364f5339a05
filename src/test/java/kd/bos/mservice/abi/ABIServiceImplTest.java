/*
 * Integration tests drive the RPC service object obtained after module start-up. They seed rows
 * with plain SQL through HostCalls, then check JSON byte responses, returned maps or table
 * contents. start builds schema i5s with orders and customers before any test, and the recall and
 * direct SQL tests read its three order rows. All tests share one service instance and one
 * database. Seeded rows carry i5-prefixed ids and are mostly not removed afterwards.
 */
package kd.bos.mservice.abi;

import static kd.bos.mservice.abi.HostCalls.count;
import static kd.bos.mservice.abi.HostCalls.json;
import static kd.bos.mservice.abi.HostCalls.params;
import static kd.bos.mservice.abi.HostCalls.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.recall.model.dto.DirectSqlQueryResultDTO;
import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.exception.KDBizException;
import kd.bos.mservice.abi.ai.query.engine.aicc.model.LLMCallbackMessage;
import kd.bos.mservice.abi.ai.query.engine.aicc.util.LocalCacheUtil;
import kd.bos.servicehelper.DispatchServiceHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The RPC methods through the service object the start registered as "ABIServiceImpl"; the caller is user 0. */
class ABIServiceImplTest {

    /**
     * Set once in start and used by every test.
     */
    private static ABIServiceImpl service;

    @BeforeAll
    static void start() throws Exception {
        // rpc initializes the module and returns the registered service; the schema SQL runs only
        // after that.
        service = HostCalls.rpc();
        // Quoted identifiers keep their lower case. The table comment is the text that
        // retrieveTables matches and getTableMetadata returns. Seeded sums: region N gets 5 + 20 =
        // 25 and S gets 40.
        sql("CREATE SCHEMA IF NOT EXISTS \"i5s\"",
            "CREATE TABLE \"i5s\".\"orders\" (\"region\" VARCHAR(10), \"amount\" INT, \"customer_id\" INT)",
            "COMMENT ON TABLE \"i5s\".\"orders\" IS 'sales orders'",
            "CREATE TABLE \"i5s\".\"customers\" (\"customer_id\" INT, \"name\" VARCHAR(20))",
            "INSERT INTO \"i5s\".\"orders\" VALUES ('N', 5, 1), ('N', 20, 2), ('S', 40, 1)");
    }

    /**
     * Builds the Object-valued maps the recall methods take. Arguments alternate key and value; an
     * odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Parses a byte response and asserts its success flag, with the full JSON as the failure
     * message. It returns the parsed object for further checks.
     */
    private static JSONObject data(byte[] out) {
        JSONObject res = json(out);
        assertTrue(res.getBooleanValue("success"), res.toJSONString());
        return res;
    }

    @Test
    void publishAndCardForwards() throws Exception {
        // One publish i5p1, created by user 0 with target type 3, is reachable from a card on user
        // 0's homepage, an app menu and a lapp private config. This lets each forwarding method
        // find it by its own key.
        sql("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTARGETTYPE, FSOURCEID, FCREATORID, FCONTENT) VALUES"
                + " ('i5p1', 'Sales', 3, 'i5d1', '0', '{\"v\":1}')",
            "INSERT INTO T_ABI_CARD_GROUP (FID, FNAME) VALUES ('i5g1', 'Group1')",
            "INSERT INTO T_ABI_CARD (FID, FGROUPID, FNAME, FPUBLISHID) VALUES ('i5c1', 'i5g1', 'Card1', 'i5p1')",
            "INSERT INTO T_ABI_HOMEPAGE_CARD (FUSERID, FCARDID, FSEQ) VALUES ('0', 'i5c1', 1)",
            "INSERT INTO T_ABI_APP_MENU (FID, FAPPID, FNAME, FMENUTYPE, FPUBLISHID, FSEQ) VALUES ('i5m1', 'i5app', 'Report', 'report', 'i5p1', 2)",
            "INSERT INTO T_ABI_LAPP_PRIVATE_CONFIG (FID, FPUBLISHID, FCONFIG) VALUES ('i5l1', 'i5p1', '{\"h\":300}')");

        // Each publish lookup reads the same row by publish id; FCONTENT and FNAME come straight
        // from the seeded columns.
        assertEquals("{\"v\":1}", data(service.getRuntimePublishInfo("i5p1")).getJSONObject("data").getString("FCONTENT"));
        assertEquals("Sales", data(service.getRuntimePublishInfoForLappDsb(params("publishId", "i5p1"))).getJSONObject("data").getString("FNAME"));
        data(service.getPublishInfoForEditSchema("i5p1"));
        // No dashboard refers to this publish, so the reference list is empty.
        assertEquals(0, data(service.getPublishDsbRefInfo(params("publishId", "i5p1"))).getJSONArray("data").size());

        // Card info carries the name of the card's publish, Sales, as FPUBLISHNAME.
        assertEquals("Sales", data(service.loadCardInfo(params("cardId", "i5c1"))).getJSONObject("data").getString("FPUBLISHNAME"));
        assertEquals("i5c1", data(service.loadCardInfoByName(params("cardName", "Card1"))).getJSONObject("data").getString("FID"));
        // The return value is not read, so the removal is checked in the table.
        service.removeCardFromHomepage(params("cardId", "i5c1"));
        assertEquals(0, count("SELECT COUNT(*) FROM T_ABI_HOMEPAGE_CARD WHERE FCARDID = 'i5c1'"));

        // Menus come back grouped by FMENUTYPE, here under the key report.
        JSONObject menus = data(service.doGetAppQingMenu(params("appId", "i5app"))).getJSONObject("data");
        assertEquals("i5p1", menus.getJSONArray("report").getJSONObject(0).getString("publishId"));

        // This method takes a servlet-style map of string arrays, unlike the single-string maps
        // used elsewhere.
        Map<String, String[]> embed = new HashMap<String, String[]>();
        embed.put("publishId", new String[] {"i5p1"});
        assertEquals("{\"h\":300}", data(service.doLappPrivateInfo(embed)).getJSONObject("data").getString("config"));

        // The token data echoes the requested app type.
        assertEquals("pc", data(service.getLappContextToken("pc")).getJSONObject("data").getString("appType"));

        // Deletion comes last because the earlier lookups need the publish row; type 3 is the
        // seeded FTARGETTYPE.
        assertTrue(data(service.deletePublishInfo(params("publishId", "i5p1", "publishTargetType", "3"))).getBooleanValue("data"));
    }

    @Test
    void permissionChecksAnswerFromGrantsAndOwnership() throws Exception {
        // All five objects are created by user 0, the caller, so the ownership checks below pass
        // without any grant.
        sql("INSERT INTO T_ABI_THEME (FID, FNAME, FSPACEID, FCREATORID) VALUES ('i5th1', 'mine', '0', '0')",
            "INSERT INTO T_ABI_DASHBOARD (FID, FNAME, FCREATORID) VALUES ('i5db1', 'mine', '0')",
            "INSERT INTO T_ABI_RESOURCE (FID, FNAME, FCREATORID) VALUES ('i5r1', 'mine', '0')",
            "INSERT INTO T_ABI_LAPP_PUSH_CONFIG (FID, FCREATORID) VALUES ('i5lp1', '0')",
            "INSERT INTO T_ABI_EMAIL_PUSH_CONFIG (FID, FCREATORID) VALUES ('i5ep1', '0')");
        // With no grant row the check is false, and one manage grant on abi_dbmanage turns it
        // true. The grant is deleted again before the other checks run.
        assertFalse(data(service.checkDBManagePermission(params())).getBooleanValue("data"));
        sql("INSERT INTO t_host_perm_grant VALUES (0, 'sys', 'abi_dbmanage', 'manage')");
        assertTrue(data(service.checkDBManagePermission(params())).getBooleanValue("data"));
        sql("DELETE FROM t_host_perm_grant WHERE fuserid = 0 AND fentitynum = 'abi_dbmanage'");
        // User 0 holds no grants for these entities, so each answers false.
        assertFalse(data(service.checkMacroPermission(params())).getBooleanValue("data"));
        assertFalse(data(service.checkFontLibManagePermission(params())).getBooleanValue("data"));
        assertFalse(data(service.checkCodeLibPermission(params())).getBooleanValue("data"));
        assertFalse(data(service.checkMapPermission()).getBooleanValue("data"));
        assertFalse(data(service.checkHandOverManagePermission()).getBooleanValue("data"));

        // These pass because FCREATORID is '0', the caller, not because of a grant.
        assertTrue(data(service.checkThemePermission("i5th1")).getBooleanValue("data"));
        assertTrue(data(service.checkDashboardPermission("i5db1")).getBooleanValue("data"));
        assertTrue(data(service.checkResourcePermission("i5r1")).getBooleanValue("data"));
        assertTrue(data(service.checkLappPushOwnership("i5lp1")).getBooleanValue("data"));
        assertTrue(data(service.checkEmailPushOwnership("i5ep1")).getBooleanValue("data"));
    }

    @Test
    void homepageCardIdsAndPathsSwitchBothWays() throws Exception {
        // A card path is group name, slash, card name: group Finance plus card Cash gives
        // Finance/Cash.
        sql("INSERT INTO T_ABI_CARD_GROUP (FID, FNAME) VALUES ('i5g2', 'Finance')",
            "INSERT INTO T_ABI_CARD (FID, FGROUPID, FNAME) VALUES ('i5c2', 'i5g2', 'Cash')");
        String layout = "{\"rows\":[{\"cardId\":\"i5c2\",\"w\":2},{\"cardId\":\"i5lost\"}]}";
        // Only cardId values change; other keys such as w and the layout text stay as they were,
        // so the whole string can be compared.
        String moved = service.switchHomepageCardIdToPath(layout);
        // a card that is not there keeps its value
        assertEquals("{\"rows\":[{\"cardId\":\"Finance/Cash\",\"w\":2},{\"cardId\":\"i5lost\"}]}", moved);
        // Mapping the path back to an id restores the original layout exactly, including the
        // unknown id.
        assertEquals(layout, service.switchHomepageCardPathToId(moved));
        // The batch variants apply the same mapping to each element and keep list order.
        assertEquals(Arrays.asList(moved), service.batchSwitchHomepageCardIdToPath(Arrays.asList(layout)));
        assertEquals(Arrays.asList(layout), service.batchSwitchHomepageCardPathToId(Arrays.asList(moved)));
    }

    @Test
    void cardControlReferences() throws Exception {
        // Reference i5cr1 points to publish i5p3, which exists; i5cr2 points to i5gone, which has
        // no publish row.
        sql("INSERT INTO T_ABI_PUBLISH (FID, FNAME) VALUES ('i5p3', 'Widget')",
            "INSERT INTO T_ABI_CARD_CTRL_REF (FID, FFORMID, FCTRLID, FREFID) VALUES"
                + " ('i5cr1', 'i5form', 'ctrl1', 'i5p3'), ('i5cr2', 'i5form', 'ctrl2', 'i5gone')");
        // References can be looked up by the referenced publish or by form plus control id, and
        // come back as plain maps.
        assertEquals("ctrl1", service.getRefInfoByRefId("i5p3").get("ctrlId"));
        assertEquals("Widget", service.getRefNameByRefId("i5p3"));
        assertEquals("i5gone", service.getRefInfoByCtrlId("i5form", "ctrl2").get("refId"));

        // the cleaner runs in the background and drops only references to publishes that are gone
        service.clearInvalidCardCtrlRef();
        // Polls at most 100 times at 50 ms, about five seconds, until the dangling row is gone;
        // the assertions below fail if it never goes.
        for (int i = 0; i < 100 && count("SELECT COUNT(*) FROM T_ABI_CARD_CTRL_REF WHERE FID = 'i5cr2'") > 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(service.getRefInfoByCtrlId("i5form", "ctrl2").isEmpty());
        // The reference to an existing publish survives the cleaning.
        assertEquals("ctrl1", service.getRefInfoByRefId("i5p3").get("ctrlId"));
    }

    @Test
    void subjectsLoadExportAndImport() throws Exception {
        // Two themes in space i5u created by i5u, with one dashboard under i5t1.
        sql("INSERT INTO T_ABI_THEME (FID, FNAME, FSPACEID, FCREATORID, FCONTENT) VALUES"
                + " ('i5t1', 'Sales A', 'i5u', 'i5u', '{\"a\":1}'), ('i5t2', 'Sales B', 'i5u', 'i5u', '{\"b\":2}')",
            "INSERT INTO T_ABI_DASHBOARD (FID, FNAME, FTHEMEID) VALUES ('i5db3', 'Overview', 'i5t1')");
        // Page 1 with size 10 holds both themes, so the total is 2.
        assertEquals(2, data(service.loadSubject("i5u", 1, 10, params())).getJSONObject("data").getIntValue("total"));
        assertEquals("Overview", data(service.loadSubjectMeta(map("subjectId", "i5t1"))).getJSONObject("data")
                .getJSONArray("dashboards").getJSONObject(0).getString("FNAME"));

        // Export returns one entry per requested id, which becomes the uploaded file's content.
        JSONArray exported = data(service.exportSubject("i5u", Arrays.asList("i5t1", "i5t2"))).getJSONArray("data");
        assertEquals(2, exported.size());
        // the uploaded file lies in the TEMP folder of the file store
        File root = Files.createTempDirectory("i5files").toFile();
        new File(root, "TEMP").mkdir();
        Files.write(new File(root, "TEMP/i5subjects.json").toPath(), exported.toJSONString().getBytes(StandardCharsets.UTF_8));
        // setProperty returns the previous value, so the finally block can restore it, or clear
        // the property when there was none.
        String oldRoot = System.setProperty("abi.file.root", root.getPath());
        JSONArray imported;
        try {
            // Import into space i5v names only the file, which is looked up under TEMP of the
            // abi.file.root folder.
            imported = data(service.importSubject("i5v", "i5subjects.json")).getJSONArray("data");
        } finally {
            if (oldRoot == null) {
                System.clearProperty("abi.file.root");
            } else {
                System.setProperty("abi.file.root", oldRoot);
            }
        }
        // The returned ids are the source theme ids, in export order.
        assertEquals(Arrays.asList("i5t1", "i5t2"), imported.toJavaList(String.class));
    }

    @Test
    void recallMethodsAndTheirOwnValidation() {
        // Recall searches subject i5s, the schema built in start, and the query text matches the
        // orders table comment.
        Map<String, Object> tables = service.retrieveTables(map("subjectId", "i5s", "query", Arrays.asList("sales orders"), "topK", 5));
        Map<?, ?> recall = (Map<?, ?>) ((List<?>) tables.get("data")).get(0);
        assertEquals("orders", ((Map<?, ?>) ((List<?>) recall.get("tables")).get(0)).get("tableName"));
        // The retrieval id from this call is the handle that the context and explanation calls
        // take.
        String retrievalId = (String) recall.get("retrievalId");
        assertNotNull(service.buildSchemaContext(map("retrievalId", retrievalId)).get("schemaContext"));
        assertNotNull(service.explainRetrievalResult(map("retrievalId", retrievalId)).get("explanation"));

        // The second entry lacks tableName and gets its own error entry while the first still
        // returns fields, so validation is per entry, not per call.
        List<?> fields = (List<?>) service.retrieveFields(map("paramsList", Arrays.asList(
                map("query", "amount", "tableName", Arrays.asList("i5s.orders"), "topK", 3), map("query", "amount")))).get("data");
        assertEquals("amount", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) fields.get(0)).get("fields")).get(0)).get("fieldName"));
        assertEquals("query和tables不能为空", ((Map<?, ?>) fields.get(1)).get("error"));

        // Values of region matching N come back for the single entry; only 'N' qualifies.
        List<?> values = (List<?>) service.retrieveFilterValues(map("paramsList", Arrays.asList(
                map("query", "N", "subjectId", "i5s", "tableName", "orders", "field", "region", "topK", 5)))).get("data");
        assertEquals(Arrays.asList("N"), ((Map<?, ?>) values.get(0)).get("values"));

        // The two tables share customer_id, which is returned as the join field. With a single
        // table an error entry comes back instead of an exception.
        List<?> joins = (List<?>) service.suggestJoins(map("tables", Arrays.asList("i5s.orders", "i5s.customers"))).get("joins");
        assertEquals("customer_id", ((Map<?, ?>) joins.get(0)).get("leftField"));
        assertEquals("至少需要2个tables", service.suggestJoins(map("tables", Arrays.asList("i5s.orders"))).get("error"));

        List<?> metas = (List<?>) service.getTableMetadata(map("paramsList", Arrays.asList(map("tableName", "i5s.orders")))).get("data");
        assertEquals("sales orders", ((Map<?, ?>) metas.get(0)).get("remarks"));
        List<?> fieldMetas = (List<?>) service.getFieldMetadata(map("paramsList", Arrays.asList(
                map("tableName", "i5s.orders", "fieldName", "amount")))).get("data");
        // INTEGER is the type name the database reports for the INT column.
        assertEquals("INTEGER", ((Map<?, ?>) fieldMetas.get(0)).get("dataType"));

        // tablePaths and fieldPaths are plain strings here. Naming one field limits the table to
        // that field, while getTableInfo below returns all three columns.
        Map<String, Object> dataset = service.getDatasetInfo(map("subjectId", "i5s", "tablePaths", "orders", "fieldPaths", "orders.amount"));
        Map<?, ?> table = (Map<?, ?>) ((List<?>) dataset.get("tables")).get(0);
        assertEquals(1, ((List<?>) table.get("fields")).size());
        assertEquals(3, ((List<?>) service.getTableInfo(map("subjectId", "i5s", "tableName", "orders")).get("fields")).size());
        // The three seeded rows give the region values N and S, returned in that order.
        Map<?, ?> enums = (Map<?, ?>) service.getFieldEnumValues(map("subjectId", "i5s", "tableName", "orders",
                "fieldNames", Arrays.asList("region"), "topK", 10)).get("values");
        assertEquals(Arrays.asList("N", "S"), enums.get("region"));
    }

    @Test
    void directSqlOnASubjectTable() {
        // The schema is unquoted while the table and columns are quoted, matching the lower-case
        // names from start. Region N sums 5 + 20 = 25; the value is read through Number because
        // the SUM type depends on the database.
        DirectSqlQueryResultDTO sums = service.directSqlQuery(map("sql",
                "SELECT \"region\", SUM(\"amount\") AS \"total\" FROM i5s.\"orders\" GROUP BY \"region\" ORDER BY \"region\""));
        assertEquals(25L, ((Number) sums.getRows().get(0).get("total")).longValue());
        // sqlQuery returns the result as JSON, with the rows under rows: three seeded orders.
        JSONObject viaJson = (JSONObject) service.sqlQuery(map("sql", "SELECT COUNT(*) AS \"n\" FROM i5s.\"orders\""));
        assertEquals(3, viaJson.getJSONArray("rows").getJSONObject(0).getIntValue("n"));
        // An unknown column surfaces as KDBizException, and its message carries the column name.
        KDBizException failed = assertThrows(KDBizException.class,
                () -> service.directSqlQuery(map("sql", "SELECT \"nope\" FROM i5s.\"orders\"")));
        assertTrue(failed.getMessage().contains("nope"), failed.getMessage());

        // sqlExecute takes the subject separately and the table without schema. rowCount is 0
        // because no customers were seeded.
        Map<String, Object> executed = service.sqlExecute(map("subjectId", "i5s", "sql", "SELECT \"name\" FROM \"customers\""));
        assertEquals(0, executed.get("rowCount"));
    }

    @Test
    void llmCallbackFeedsTheWaitingTaskThroughTheModelServiceCallbackName() throws Exception {
        // The waiting task is a queue in the local cache under the task id; the callback finds it
        // by the chunk's id field.
        LinkedBlockingQueue<LLMCallbackMessage> queue = new LinkedBlockingQueue<LLMCallbackMessage>();
        LocalCacheUtil.putLocalCache("i5task", queue);
        Map<String, String> chunk = new HashMap<String, String>();
        chunk.put("id", "i5task");
        chunk.put("status", "success");
        chunk.put("result", "data: hello");
        // the model service calls back service "ABIService" of app "abi"
        DispatchServiceHelper.invokeBizService("data", "abi", "ABIService", "llmCallback", Arrays.asList(chunk));
        // poll waits at most one second and returns null on timeout, which would make getResult
        // throw NullPointerException.
        LLMCallbackMessage message = queue.poll(1, TimeUnit.SECONDS);
        assertEquals("data: hello", message.getResult());
        // The cache entry is removed only when the assertions above pass; there is no finally
        // block.
        LocalCacheUtil.removeLocalCache("i5task");
    }

    @Test
    void gaiCallbackAppendsToAnOpenAnalysis() {
        // The open analysis is text in the global session under QING_AI_ANALYSIS_ plus the task
        // id, kept for 60 seconds.
        IGlobalSession session = SessionUtil.getGlobalSessionImpl();
        session.set("QING_AI_ANALYSIS_i5a", "Sales ", 60, TimeUnit.SECONDS);
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("taskId", "i5a");
        answer.put("llmValue", "rose");
        // errCode "0" with llmValue "rose" appends to "Sales ", giving "Sales rose".
        service.gaiCallback(map("errCode", "0", "data", answer));
        assertEquals("Sales rose", session.get("QING_AI_ANALYSIS_i5a"));
    }

    @Test
    void housekeepingTasks() throws Exception {
        // The old message and the finished schedule are 400 days old, past a year. The executing
        // schedule and client i5cl3 are current, while client i5cl1 last beat an hour ago.
        sql("INSERT INTO T_ABI_MESSAGE (FID, FCREATETIME) VALUES ('i5msgold', DATEADD('DAY', -400, CURRENT_TIMESTAMP))",
            "INSERT INTO T_ABI_SCHEDULE_DETAIL (FID, FSTATUS, FSTARTTIME) VALUES ('i5sdold', 'done', DATEADD('DAY', -400, CURRENT_TIMESTAMP)),"
                + " ('i5sdrun', 'executing', CURRENT_TIMESTAMP)",
            "INSERT INTO T_ABI_CLIENT (FCLIENTID, FSTATUS, FLASTHEARTBEAT) VALUES ('i5cl1', 'open', DATEADD('HOUR', -1, CURRENT_TIMESTAMP)),"
                + " ('i5cl3', 'open', CURRENT_TIMESTAMP)");
        // Job id and a null second argument, as the scheduler call is made here.
        service.deleteMessageOlderThanOneYear("i5job", null);
        assertEquals(0, count("SELECT COUNT(*) FROM T_ABI_MESSAGE WHERE FID = 'i5msgold'"));
        service.deleteScheduleRecordsOlderThanOneYear("i5job", null);
        assertEquals(0, count("SELECT COUNT(*) FROM T_ABI_SCHEDULE_DETAIL WHERE FID = 'i5sdold'"));
        // Even a schedule started just now is closed while it is still marked executing.
        service.closeExecutingSchedule();
        assertEquals(1, count("SELECT COUNT(*) FROM T_ABI_SCHEDULE_DETAIL WHERE FID = 'i5sdrun' AND FSTATUS = 'closed'"));
        // An hour without a heartbeat is enough for i5cl1 to stop being open.
        service.heartbeatCheck("i5job", null);
        assertEquals(0, count("SELECT COUNT(*) FROM T_ABI_CLIENT WHERE FCLIENTID = 'i5cl1' AND FSTATUS = 'open'"));
        // closeClient closes by id whatever the heartbeat, so the fresh i5cl3 closes too.
        service.closeClient(Arrays.asList("i5cl3"));
        assertEquals(0, count("SELECT COUNT(*) FROM T_ABI_CLIENT WHERE FCLIENTID = 'i5cl3' AND FSTATUS = 'open'"));
    }

    @Test
    void presetFilesAreImported() throws Exception {
        // The preset folder holds themes.json with one theme row, i5pre.
        File dir = Files.createTempDirectory("i5preset").toFile();
        Files.write(new File(dir, "themes.json").toPath(),
                "[{\"FID\":\"i5pre\",\"FNAME\":\"Preset\",\"FCONTENT\":\"{}\"}]".getBytes(StandardCharsets.UTF_8));
        System.setProperty("abi.preset.dir", dir.getPath());
        try {
            // The folder property is set only around importPreset and cleared in finally even on
            // failure.
            assertTrue(service.importPreset());
            assertEquals(1, count("SELECT COUNT(*) FROM T_ABI_THEME WHERE FID = 'i5pre'"));
        } finally {
            System.clearProperty("abi.preset.dir");
        }
    }
}
