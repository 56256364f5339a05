/*
 * Starts the system once for the class, then takes each strategy the start registered from
 * CustomStrategyRegistrar and calls it as the host would. The calls run against rows inserted into
 * the shared database and values cached in the user session. The helpers cast the registered
 * object, run one SQL statement, or restore a user context so that session lookups and access
 * tokens belong to that user. Rows carry i7 in their ids and the queries filter on it. After each
 * test the user and request contexts are cleared.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.common.cache.FormDataSource;
import com.kingdee.abi.common.cache.ThemeDataSource;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.i18n.model.MultiLangEnumBridge;
import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.common.strategy.environment.IEnvironmentStrategy;
import com.kingdee.abi.common.strategy.excel.IExcelCustomStrategy;
import com.kingdee.abi.common.strategy.imglib.IGetImgContentStrategy;
import com.kingdee.abi.common.strategy.linkage.ILinkageStrategy;
import com.kingdee.abi.common.strategy.oplog.IOpLogStrategy;
import com.kingdee.abi.data.domain.source.bizmeta.strategy.IEnumValueStrategy;
import com.kingdee.abi.data.domain.source.db.IDBConnectionCheckerStrategy;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.Box;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.UnionEntity;
import com.kingdee.abi.domain.ExportDomain;
import com.kingdee.abi.oplog.model.OpLogBO;
import com.kingdee.abi.util.JsonUtil;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import kd.bos.context.RequestContext;
import kd.bos.mservice.abi.data.exception.DBConnectionCheckException;
import kd.bos.mservice.abi.data.model.ERPCloudEntityAssociateName;
import kd.bos.mservice.abi.data.model.ERPCloudEntitySource;
import kd.bos.mservice.abi.util.LinkageFormInfoHelper;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The strategies the start registers, called back through CustomStrategyRegistrar as the host does. */
class BizStrategyCallbackTest {

    /**
     * Runs once for the class; every test relies on the strategies registered here.
     */
    @BeforeAll
    static void start() {
        InitializeHelper.initializeOnStart();
    }

    private static <T> T strategy(Class<T> type) {
        // Class.cast lets a null registration through as null and throws ClassCastException when
        // the registered object has another type.
        return type.cast(CustomStrategyRegistrar.getStrategy(type));
    }

    private static void sql(String sql, Object... params) throws SQLException {
        DBExecutorImpl.getInstance().execute(sql, params);
    }

    private static void actAs(String userId) {
        UserContext uc = new UserContext();
        uc.setUserId(userId);
        // restore makes this context the current one; tests then read UserContext.getCurrent() for
        // its session id.
        uc.restore();
    }

    @AfterEach
    void leaveNoUserBehind() {
        // Clearing both keeps one test's user and session out of the next test.
        UserContext.setCurrent(null);
        RequestContext.set(null);
    }

    @Test
    void enumValuesTranslateListsAndDropUnmappedCodes() {
        IEnumValueStrategy enums = strategy(IEnumValueStrategy.class);
        Map<String, String> map = new HashMap<>();
        map.put("A", "Apple");
        map.put("C", "Cherry");
        map.put("A,B", "Mixed");
        assertEquals("Apple", enums.handEnumValue(map, "A"));
        // A value that is mapped as a whole wins over splitting, so "A,B" gives Mixed instead of
        // being split into codes.
        assertEquals("Mixed", enums.handEnumValue(map, "A,B"));
        // Otherwise the value is split on commas, the mapped codes are joined and unmapped codes
        // are dropped: A,X,C gives Apple,Cherry.
        assertEquals("Apple,Cherry", enums.handEnumValue(map, "A,X,C"));
        assertEquals("Apple", enums.handEnumValue(map, "A,X"));
        // A lone unmapped code comes back unchanged instead of empty.
        assertEquals("X", enums.handEnumValue(map, "X"));
    }

    @Test
    void excelMergedRegionsAreAddedToTheSheet() throws Exception {
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            IExcelCustomStrategy excel = strategy(IExcelCustomStrategy.class);
            // The returned number is the index the region takes in the sheet: 0 for the first
            // region, 1 for the next.
            assertEquals(0, excel.addMergedRegion(sheet, new CellRangeAddress(0, 1, 0, 1)));
            assertEquals(1, excel.addMergedRegion(sheet, new CellRangeAddress(2, 2, 0, 3)));
        }
    }

    @Test
    void dbConnectionCheckRefusesCallersOutsideThePlatform() throws Exception {
        IDBConnectionCheckerStrategy checker = strategy(IDBConnectionCheckerStrategy.class);
        // Called straight from this test method, the check passes.
        checker.check();
        // JUnit's assertThrows is the caller of check() here: a class outside the platform
        DBConnectionCheckException e = assertThrows(DBConnectionCheckException.class, checker::check);
        // The refusal message ends with the refused caller written as class#method.
        assertTrue(e.getMessage().endsWith("org.junit.jupiter.api.AssertThrows#assertThrows"), e.getMessage());
        // With abi.security.enable set to false the caller check is skipped. The property is
        // cleared in finally so that later tests get the check again.
        System.setProperty("abi.security.enable", "false");
        try {
            assertDoesNotThrow(checker::check);
        } finally {
            System.clearProperty("abi.security.enable");
        }
    }

    @Test
    void opLogEntriesAreRecordedUnderTheAppNumberOfTheApp() throws Exception {
        IOpLogStrategy opLog = strategy(IOpLogStrategy.class);
        MultiLangEnumBridge name = new MultiLangEnumBridge("导出", "exportOp", Messages.ProjectName.MSERVICE_ABI);
        MultiLangEnumBridge desc = new MultiLangEnumBridge("导出报表", "exportDesc", Messages.ProjectName.ABI_CORE);
        // The two entries go to different app names; ordering by FOBJID puts oplog-i7-1 at index
        // 0.
        opLog.addLog(new OpLogBO(name, desc, Arrays.asList("r1"), "oplog-i7-1"), "qing_rpt");
        opLog.addLog(new OpLogBO(name, desc, Collections.emptyList(), "oplog-i7-2"), "elsewhere");
        List<String[]> rows = DBExecutorImpl.getInstance().query(
                "SELECT FAPPID, FCONTENT FROM T_HOST_OPLOG WHERE FOBJID LIKE 'oplog-i7-%' ORDER BY FOBJID", new Object[0], rs -> {
                    List<String[]> found = new ArrayList<>();
                    while (rs.next()) {
                        found.add(new String[] {rs.getString(1), rs.getString(2)});
                    }
                    return found;
                });
        assertEquals(2, rows.size());
        // Each app name ends up as its own FAPPID value, and the two entries get different ids.
        assertEquals("2B922Z2GPK/0", rows.get(0)[0]);
        // The content writes each multi-language bridge as [project:key], and the description is
        // followed by the object list, here [r1].
        assertTrue(rows.get(0)[1].contains("[mservice-abi:exportOp]") && rows.get(0)[1].contains("[abi-core:exportDesc] [r1]"),
                rows.get(0)[1]);
        assertEquals("83bfebc800003aac", rows.get(1)[0]);
    }

    @Test
    void imagesComeFromTheLibraryOrTheOwnSiteButNeverAboveIt() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        sql("INSERT INTO T_ABI_IMAGE_LIBRARY (FFULLPATH, FFILENAME, FCONTENT) VALUES ('IMGLIB://i7/logo.png', 'i7-logo.png', ?)",
                png.toByteArray());
        IGetImgContentStrategy images = strategy(IGetImgContentStrategy.class);
        assertEquals(3, images.getImgContentByParams(Collections.singletonMap("fileName", "i7-logo.png")).getWidth());
        assertEquals(3, images.getImgContentByParams(Collections.singletonMap("fullPath", "imglib://i7/logo.png")).getWidth());

        List<String> requested = Collections.synchronizedList(new ArrayList<>());
        // Port 0 takes a free port. The server records every requested URI and answers every
        // request with the same 3x2 PNG.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        site.start();
        System.setProperty("abi.domain.context.url", "http://127.0.0.1:" + site.getAddress().getPort() + "/ierp");
        try {
            assertEquals("http://127.0.0.1:" + site.getAddress().getPort() + "/ierp",
                    strategy(IEnvironmentStrategy.class).getDomainContextUrl());
            actAs("img-i7");
            String session = UserContext.getCurrent().getSessionID();
            assertEquals(3, images.getImgContentByParams(Collections.singletonMap("fullPath", "website://pic/a.png")).getWidth());
            assertEquals(Arrays.asList("/ierp/pic/a.png?access_token=" + session), requested);
            // Paths that climb with .., whether plain or percent-encoded with backslashes, give
            // null and never reach the server, so the request count stays at 1.
            assertNull(images.getImgContentByParams(Collections.singletonMap("fullPath", "website://pic/../../etc/a.png")));
            assertNull(images.getImgContentByParams(Collections.singletonMap("fullPath", "website://pic\\%2E%2e\\a.png")));
            assertEquals(1, requested.size());
        } finally {
            System.clearProperty("abi.domain.context.url");
            // The server and the property are cleaned up in finally so that a failed assert leaves
            // neither behind.
            site.stop(0);
        }
    }

    @Test
    void linkageKeysStayInlineUpTo100MembersAndGoToTheSessionAbove() throws Exception {
        actAs("linkage-i7");
        // The FPKTYPE of this row is what the result reports as pkDataType.
        sql("INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FNAME, FBIZAPPID, FPKTYPE) VALUES ('i7_bill', 'i7_bill', 'I7 Bill', 'i7app', 'String')");
        ILinkageStrategy linkage = strategy(ILinkageStrategy.class);
        String bizUiId = "{\"FormId\":\"i7_bill\"}";

        // Each result nests JSON in strings and is decoded twice. With 100 members the members
        // stay inline, and isStoredMember is the string "false".
        Map<?, ?> inline = JsonUtil.decodeFromString(linkage.storeLinkageForeignKeys(members(100), "f", bizUiId, "lk-i7"), Map.class);
        assertEquals("String", inline.get("pkDataType"));
        Map<?, ?> keys = JsonUtil.decodeFromString((String) inline.get("foreignKeyMember"), Map.class);
        assertEquals("false", keys.get("isStoredMember"));
        assertEquals(100, JsonUtil.decodeFromString((String) keys.get("members"), List.class).size());

        // With 101 members, one over the inline limit, isStoredMember becomes "true" and members
        // holds a session key, not the list.
        Map<?, ?> stored = JsonUtil.decodeFromString(linkage.storeLinkageForeignKeys(members(101), "f", bizUiId, "lk-i7"), Map.class);
        keys = JsonUtil.decodeFromString((String) stored.get("foreignKeyMember"), Map.class);
        assertEquals("true", keys.get("isStoredMember"));
        String sessionKey = (String) keys.get("members");
        assertEquals(101, JsonUtil.decodeFromString(SessionUtil.get(sessionKey), List.class).size());
        // Deleting by that key removes the session entry, so a later get returns null.
        linkage.deleteLinkageForeignKeys(sessionKey);
        assertNull(SessionUtil.get(sessionKey));

        // a form control: the page of the form data source, the app from bizUiId when no form service answers
        SessionUtil.getUserSessionImpl().setCache(AbstractDataSource.getCacheKey("lk-i7"), new FormDataSource("i7_bill", "x", "page-i7"));
        Map<?, ?> onForm = JsonUtil.decodeFromString(linkage.storeLinkageForeignKeys(members(1), "f",
                "{\"FormId\":\"i7_bill\",\"CtrKey\":\"grid\",\"AppId\":\"i7app\"}", "lk-i7"), Map.class);
        // For a bizUiId with a CtrKey, the page comes from the form data source cached under
        // lk-i7.
        assertEquals("page-i7", onForm.get("pageId"));
        // The app comes from the AppId in bizUiId.
        assertEquals("i7app", onForm.get("appId"));

        assertEquals(Arrays.asList("I7 Bill"), linkage.getDisplayNameByBizUiId(Arrays.asList(bizUiId), "lk-i7"));
        // Adding a second bizUiId that carries CtrKey c turns the whole result empty instead of
        // partial.
        assertTrue(linkage.getDisplayNameByBizUiId(Arrays.asList(bizUiId, "{\"FormId\":\"i7_bill\",\"CtrKey\":\"c\"}"), "lk-i7").isEmpty());

        // a bill without a primary key name gives no linkage info
        sql("INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FNAME, FENTITYID, FMODELTYPE) VALUES ('f-i7bill', 'i7_bill', 'I7 Bill', 'i7_bill', 'BillFormModel')");
        assertNull(LinkageFormInfoHelper.createLinkageFormInfoBySql("i7app", "i7_bill", "{\"PrimaryKeyHead\":\"bill\"}", false, true));
    }

    /**
     * Builds the distinct strings m0 to m(count-1), so the set size equals count.
     */
    private static Set<Object> members(int count) {
        Set<Object> members = new HashSet<>();
        for (int i = 0; i < count; i++) {
            members.add("m" + i);
        }
        return members;
    }

    @Test
    void exportCheckReportsTheEntitiesTheUserMayNotExport() throws Exception {
        actAs("7007");
        sql("INSERT INTO T_META_BIZCLOUD (FID, FNUMBER, FNAME) VALUES ('c-i7', 'c7', 'Cloud7')");
        sql("INSERT INTO T_META_BIZAPP (FID, FNUMBER, FNAME, FBIZCLOUDID) VALUES ('a-i7', 'app7', 'App7', 'c-i7')");
        sql("INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FNAME, FBIZAPPID) VALUES ('e-i7a', 'i7_a', 'Bill A', 'a-i7')");
        sql("INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FNAME, FBIZAPPID) VALUES ('e-i7b', 'i7_b', 'Bill B', 'a-i7')");
        sql("INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FNAME, FENTITYID) VALUES ('f-i7a', 'i7_a', 'Bill A form', 'e-i7a')");
        // Only i7_b is granted to user 7007 in app a-i7, which leaves i7_a as the entity the user
        // may not export.
        sql("INSERT INTO t_host_perm_grant VALUES (7007, 'a-i7', 'i7_b', '4730fc9f000004ae')");

        ERPCloudEntitySource erp = new ERPCloudEntitySource();
        erp.setName("erp");
        Box box = new Box();
        box.setSources(Collections.singletonList(erp));
        UnionEntity union = new UnionEntity();
        union.setName("u");
        union.getChildren().add(entity("ua", "erp", "c-i7/a-i7/i7_a"));
        box.setEntities(Arrays.<AbstractEntity>asList(entity("a", "erp", "c-i7/a-i7/i7_a"), entity("b", "erp", "c-i7/a-i7/i7_b"),
                union, entity("db", "other", "c-i7/a-i7/i7_a")));
        SessionUtil.getUserSessionImpl().setCache(AbstractDataSource.getCacheKey("exp-i7"), new ThemeDataSource(box));
        SessionUtil.getUserSessionImpl().setCache(AbstractDataSource.getCacheKey("expf-i7"), new FormDataSource("i7_a", "app7", "p"));

        ExportDomain.IExportPermissionChecker checker = strategy(ExportDomain.IExportPermissionChecker.class);
        // Names are built as cloud/app/entity from the metadata rows. Bill A appears once even
        // though a and the union child ua both point at i7_a. db uses a source other than erp and
        // missing is not in the box; neither adds a name.
        assertEquals(Arrays.asList("Cloud7/App7/Bill A"),
                checker.checkEntityPermission("7007", "exp-i7", Arrays.asList("a", "b", "u", "db", "missing")));
        // For a form data source the names passed in do not matter; the form's own name from
        // T_META_FORMDESIGN is reported.
        assertEquals(Arrays.asList("Cloud7/App7/Bill A form"), checker.checkEntityPermission("7007", "expf-i7", Arrays.asList("x")));
        // a form check that cannot be made forbids the form
        assertEquals(Arrays.asList("i7_a"), checker.checkEntityPermission("u7007", "expf-i7", Arrays.asList("x")));
        // A cache key with no data source behind it gives an empty list.
        assertTrue(checker.checkEntityPermission("7007", "none-i7", Arrays.asList("a")).isEmpty());
    }

    /**
     * The entity's own name serves as the entry key of its associate name. Only entities whose
     * source is erp, the name of the ERP source in the box, give a name in the check above.
     */
    private static Entity entity(String name, String source, String path) {
        Entity entity = new Entity();
        entity.setName(name);
        entity.setSource(source);
        entity.setAssociateName(new ERPCloudEntityAssociateName(path, name).encodeToJsonString());
        return entity;
    }
}
