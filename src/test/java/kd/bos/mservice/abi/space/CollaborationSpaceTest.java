/*
 * Tests the collaboration space callbacks against the test database, reached through the handler
 * factory, the data initializer manager and the access strategy singleton once start has run. The
 * handler test follows licence, preset permission, space data presence, lock filtering and
 * release, then deletion of a space's data. The initializer test runs twice to show that nothing
 * is written twice. The converter test maps rows of each resource kind to their space ids. All
 * tests share one DB executor and leave their rows behind, so ids carry an "i7" mark to keep clear
 * of other data.
 */
package kd.bos.mservice.abi.space;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceAccessStrategy;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.collaboration.handler.CollaborationSpaceAppHandlerFactory;
import com.kingdee.abi.collaboration.handler.ICollaborationSpaceAppHandler;
import com.kingdee.abi.collaboration.model.AppType;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.common.initialize.DataInitializeKeyEnum;
import com.kingdee.abi.common.initialize.DataInitializeManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The collaboration space callbacks, reached through the registries the start filled. */
class CollaborationSpaceTest {

    /**
     * One executor serves the helpers below and is passed to the handler and the initializer, so
     * all of them see the same rows.
     */
    private static final IDBExecutor DB = DBExecutorImpl.getInstance();

    @BeforeAll
    static void start() {
        // Start fills the registries that the factory, the manager and SpaceAccessStrategy read,
        // so it runs once before any test.
        InitializeHelper.initializeOnStart();
    }

    private static void sql(String sql, Object... params) throws Exception {
        DB.execute(sql, params);
    }

    private static int count(String sql, Object... params) throws Exception {
        // Gives 0 when the query returns no row.
        return DB.query(sql, params, rs -> rs.next() ? rs.getInt(1) : 0);
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @AfterEach
    void leaveNoUserBehind() {
        // The user and the request context are bound to the thread, so they are cleared after each
        // test.
        UserContext.setCurrent(null);
        RequestContext.set(null);
    }

    @Test
    void handlerChecksLicenceAndPresetPermissionThenLocksAndDeletesSpaceData() throws Exception {
        UserContext admin = new UserContext();
        admin.setUserId("space-i7");
        admin.restore();
        ICollaborationSpaceAppHandler handler = CollaborationSpaceAppHandlerFactory.createHandler(AppType.ABI, admin, DB,
                TransactionManagementImpl.getInstance());
        // This user has no licence, so hasAppLicense is false and checkAppLicense gives a non-zero
        // result.
        assertFalse(handler.hasAppLicense("space-i7"));
        assertNotEquals(0, handler.checkAppLicense("space-i7"));
        assertFalse(handler.checkPresetSpacePermission());
        // The preset permission depends on a qing_admin role row for the user. The insert gives no
        // column list, so values go in table order: user, then role.
        sql("INSERT INTO T_PERM_USERROLE VALUES ('space-i7', 'qing_admin')");
        assertTrue(handler.checkPresetSpacePermission());

        String sp = "sp-i7";
        // Before any resource row exists, the space has no data.
        assertFalse(handler.hasSpaceData(sp));
        for (String[] r : new String[][] {{"d1", "dsb"}, {"s1", "subject"}, {"p1", "pushConfig"}, {"x1", "chart"}}) {
            sql("INSERT INTO T_ABI_SPACE_RESOURCE (FID, FTYPE, FSPACEID) VALUES (?, ?, ?)", r[0], r[1], sp);
        }
        assertTrue(handler.hasSpaceData(sp));
        // Lock rows are (space, key, user), with keys of the form prefix_id. The dashboard, lapp
        // push and subject locks count, which gives u1 and u2. The chart lock of u3 does not
        // count, and u4's lock is in another space.
        for (String[] l : new String[][] {{sp, "dashboard_runtime_d1", "u1"}, {sp, "lapp_push_config_p1", "u2"}, {sp, "subject_s1", "u1"},
                {sp, "chart_x1", "u3"}, {"sp-i7-other", "dashboard_d1", "u4"}}) {
            sql("INSERT INTO T_ABI_COLLABORATION_LOCK VALUES (?, ?, ?)", (Object[]) l);
        }
        // Only the given users who hold a counted lock in sp are returned; u5 has no lock at all.
        assertEquals(set("u1", "u2"), handler.filterLockedSpaceDataUser(set("u1", "u2", "u3", "u4", "u5"), sp));
        // Releasing u1 drops both of its locks (dashboard and subject), so only u2 is left.
        handler.releaseSpaceDataLock(set("u1"), sp);
        assertEquals(set("u2"), handler.filterLockedSpaceDataUser(set("u1", "u2"), sp));

        String[] tables = {"T_ABI_THEME_GROUP", "T_ABI_RECENT_USED", "T_ABI_RESOURCE_INFO", "T_ABI_CARD_GROUP", "T_ABI_EMAIL_SENDER",
            "T_ABI_EMAIL_PUSH_CONFIG", "T_ABI_LAPP_PUSH_CONFIG"};
        for (String table : tables) {
            // Each table gets one row in sp and one in another space, so the check below can show
            // that deletion is limited to sp.
            sql("INSERT INTO " + table + " (FID, FSPACEID) VALUES (?, ?)", table + "-i7", sp);
            sql("INSERT INTO " + table + " (FID, FSPACEID) VALUES (?, ?)", table + "-i7-kept", "sp-i7-other");
        }
        // The card has no space column; it belongs to the card group row of sp.
        sql("INSERT INTO T_ABI_CARD (FID, FGROUPID) VALUES ('card-i7', 'T_ABI_CARD_GROUP-i7')");
        handler.deleteSpaceData(sp);
        for (String table : tables) {
            assertEquals(0, count("SELECT COUNT(*) FROM " + table + " WHERE FSPACEID = ?", sp), table);
            assertEquals(1, count("SELECT COUNT(*) FROM " + table + " WHERE FSPACEID = 'sp-i7-other'"), table);
        }
        // The card survives the deletion, but its link to the deleted group is set to null.
        assertEquals(1, count("SELECT COUNT(*) FROM T_ABI_CARD WHERE FID = 'card-i7' AND FGROUPID IS NULL"));
    }

    @Test
    void initializerWritesSpacesForThePresetUserAndEachThemeGroupOwnerOnce() throws Exception {
        // Owner a has two groups and owner b one; '1' is the preset user checked below.
        sql("INSERT INTO T_ABI_THEME_GROUP (FID, FUSERID) VALUES ('tg-i7-1', 'owner-i7-a'), ('tg-i7-2', 'owner-i7-a'), "
                + "('tg-i7-3', 'owner-i7-b'), ('tg-i7-4', '1')");
        // Running the initializer a second time shows, by the counts below, that it adds no
        // duplicate rows.
        DataInitializeManager.getDataInitializer(DataInitializeKeyEnum.QING_COLLABORATION_INITIALIZER).initialize(DB);
        DataInitializeManager.getDataInitializer(DataInitializeKeyEnum.QING_COLLABORATION_INITIALIZER).initialize(DB);
        // The preset user gets one space of type 2 with id '1'.
        assertEquals(1, count("SELECT COUNT(*) FROM T_ABI_COLLABORATION_SPACE WHERE FID = '1' AND FSPACETYPE = 2 AND FOWNERID = '1'"));
        // The preset user gets no type-1 space, even though it owns a theme group.
        assertEquals(0, count("SELECT COUNT(*) FROM T_ABI_COLLABORATION_SPACE WHERE FID = '1' AND FSPACETYPE = 1"));
        // Other owners get one type-1 space each, whose id is their user id, so owner a's two
        // groups still give one space: 2 in all.
        assertEquals(2, count("SELECT COUNT(*) FROM T_ABI_COLLABORATION_SPACE WHERE FID LIKE 'owner-i7-%' AND FSPACETYPE = 1"));
    }

    @Test
    void idConvertersResolveResourcesToTheirSpaces() throws Exception {
        // These kinds store FSPACEID on their own table, so each resolves in a single lookup.
        Object[][] own = {{SpaceResourceEnum.THEME, "T_ABI_THEME"}, {SpaceResourceEnum.THEME_GROUP, "T_ABI_THEME_GROUP"},
            {SpaceResourceEnum.SCHEMA, "T_ABI_SCHEMA"}, {SpaceResourceEnum.BIZ_TAG, "T_ABI_BIZTAG"},
            {SpaceResourceEnum.PUBLISH, "T_ABI_PUBLISH"}, {SpaceResourceEnum.LAPP_PUSH, "T_ABI_LAPP_PUSH_CONFIG"},
            {SpaceResourceEnum.LAPP_GROUP, "T_ABI_LAPP_GROUP"}, {SpaceResourceEnum.EMAIL_PUSH, "T_ABI_EMAIL_PUSH_CONFIG"},
            {SpaceResourceEnum.EMAIL_SENDER, "T_ABI_EMAIL_SENDER"}, {SpaceResourceEnum.CARD_GROUP, "T_ABI_CARD_GROUP"},
            {SpaceResourceEnum.SUBJECT, "T_ABI_SUBJECT"}};
        for (Object[] kind : own) {
            // Both the id and the space are named after the kind; for example, SUBJECT gets id
            // cv-i7-SUBJECT in space-SUBJECT.
            sql("INSERT INTO " + kind[1] + " (FID, FSPACEID) VALUES (?, ?)", "cv-i7-" + kind[0], "space-" + kind[0]);
            assertResolved((SpaceResourceEnum) kind[0], "cv-i7-" + kind[0], "space-" + kind[0]);
        }
        // Resources and directories have no space column and resolve through their subject. This
        // relies on the loop above having stored cv-i7-SUBJECT in space-SUBJECT.
        sql("INSERT INTO T_ABI_RESOURCE (FID, FSUBJECTID) VALUES ('cv-i7-res', 'cv-i7-SUBJECT')");
        sql("INSERT INTO T_ABI_RESOURCE_DIRECTORY (FID, FSUBJECTID) VALUES ('cv-i7-dir', 'cv-i7-SUBJECT')");
        assertResolved(SpaceResourceEnum.RESOURCE, "cv-i7-res", "space-SUBJECT");
        assertResolved(SpaceResourceEnum.RESOURCE_DIRECTORY, "cv-i7-dir", "space-SUBJECT");
        // The SPACE converter returns the given id as the space id without any row behind it.
        assertEquals("sp-x", SpaceAccessStrategy.INSTANCE.getIdConverter(SpaceResourceEnum.SPACE).convert("sp-x").getSpaceId());
    }

    /**
     * Checks a single id, a missing id, and a list. The list result drops the missing id, so two
     * ids in give one entry out.
     */
    private static void assertResolved(SpaceResourceEnum kind, String id, String spaceId) throws Exception {
        ISpaceIdConverter converter = SpaceAccessStrategy.INSTANCE.getIdConverter(kind);
        SpaceResourceEntry entry = converter.convert(id);
        assertTrue(entry.isExist(), kind.name());
        assertEquals(spaceId, entry.getSpaceId(), kind.name());
        assertFalse(converter.convert("cv-i7-missing").isExist(), kind.name());
        List<SpaceResourceEntry> entries = converter.convert(Arrays.asList("cv-i7-missing", id));
        assertEquals(1, entries.size(), kind.name());
        assertEquals(spaceId, entries.get(0).getSpaceId(), kind.name());
    }
}
