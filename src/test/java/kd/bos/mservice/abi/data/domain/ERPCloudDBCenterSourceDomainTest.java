/*
 * Runs the database-center source domain, taken from the strategy registered at startup, against
 * an H2 schema. The tests list tables, preview and count both a table and a named user SQL, and
 * check that user permission and app enablement are enforced. A one-time setup creates schema
 * I6DBC with T_SALES, two app rows routed to that schema (the second disabled), and a permission
 * grant for user 601, then looks up the strategy. Each test creates a fresh domain from that
 * strategy and builds its sources and user contexts through the helpers below.
 */
package kd.bos.mservice.abi.data.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.data.exception.db.DBCenterNoPermissionException;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.vo.FolderNode;
import com.kingdee.abi.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.mservice.abi.data.exception.AppErrorDataSourceException;
import kd.bos.mservice.abi.data.model.ERPCloudDBCenterSource;
import kd.bos.mservice.abi.integration.bizstrategy.IQingDbCenterStrategy;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The DB-center source as the host gets it: from the strategy registered at start. */
class ERPCloudDBCenterSourceDomainTest {

    /**
     * Looked up once in createDatabase after startup initialisation and only read by the tests.
     */
    private static IQingDbCenterStrategy strategy;

    @BeforeAll
    static void createDatabase() throws Exception {
        // Runs before the registrar lookup at the end of this method, since the strategy is
        // obtained from what startup registers.
        InitializeHelper.initializeOnStart();
        sql("CREATE SCHEMA I6DBC");
        sql("CREATE TABLE I6DBC.T_SALES (ID INT, REGION VARCHAR(10), AMOUNT DECIMAL(10, 2))");
        sql("INSERT INTO I6DBC.T_SALES VALUES (1, 'N', 10), (2, 'N', 5), (3, 'S', 7)");
        // Both apps carry FROUTEKEY I6DBC, the schema that holds T_SALES. The next app row differs
        // in being marked off through FENABLE '0'.
        sql("INSERT INTO T_META_BIZAPP (FID, FNUMBER, FNAME, FROUTEKEY) VALUES ('i6dbapp', 'i6dbapp', 'Sales', 'I6DBC')");
        sql("INSERT INTO T_META_BIZAPP (FID, FNUMBER, FNAME, FROUTEKEY, FENABLE) VALUES ('i6offapp', 'i6offapp', 'Old', 'I6DBC', '0')");
        // Only user 601 gets this grant, which is why 602 serves as the user without permission in
        // the second test.
        sql("INSERT INTO t_host_perm_grant VALUES (601, 'sys', 'db_center_permission', '47150e89000000ac')");
        strategy = (IQingDbCenterStrategy) CustomStrategyRegistrar.getStrategy(IQingDbCenterStrategy.class);
    }

    @Test
    void tablesAndUserSqlPreviewAndCount() throws Exception {
        ERPCloudDBCenterSourceDomain domain = strategy.createSourceDomain();
        IntegratedUserContext context = user("601");
        ERPCloudDBCenterSource source = source("i6dbapp");
        // The SQL is added to the source under the name region_total and later opened by that name
        // like a table. It totals amounts per region: N is 10 + 5 = 15 and S is 7.
        source.addUserSql("region_total", "SELECT REGION, SUM(AMOUNT) TOTAL FROM T_SALES GROUP BY REGION ORDER BY REGION");

        FolderNode tables = (FolderNode) domain.getUsableEntities(context, source);
        // Tables appear in the encoded folder tree as nodes of type table, with a null id and the
        // table name.
        assertTrue(JsonUtil.encodeToString(tables).contains("{\"type\":\"table\",\"id\":null,\"name\":\"T_SALES\""));

        RuntimeEntity table = runtimeEntity(domain, context, source, "T_SALES");
        // A preview count of 2 returns only the first two of the three rows, with AMOUNT shown at
        // two decimals. getDataCount still reports all 3.
        assertEquals(Arrays.asList("[1, N, 10.00]", "[2, N, 5.00]"), rows(domain, context, table, 2));
        assertEquals(3, domain.getDataCount(context, table));

        RuntimeEntity userSql = runtimeEntity(domain, context, source, "region_total");
        assertEquals(Arrays.asList("[N, 15.00]", "[S, 7.00]"), rows(domain, context, userSql, 10));
        assertEquals(2, domain.getDataCount(context, userSql));
    }

    @Test
    void permissionAndAppStateStayInForce() throws Exception {
        ERPCloudDBCenterSourceDomain domain = strategy.createSourceDomain();
        // User 602 has no grant, so listing entities throws DBCenterNoPermissionException, and the
        // permission check answers false for that user.
        assertThrows(DBCenterNoPermissionException.class, () -> domain.getUsableEntities(user("602"), source("i6dbapp")));
        assertFalse(strategy.getDBCenterDomain().checkDBCenterPermission(user("602")));
        assertTrue(strategy.getDBCenterDomain().checkDBCenterPermission(user("601")));
        assertEquals("H2", strategy.getDBCenterDomain().getDBType("i6dbapp"));

        // The disabled app fails as soon as its designtime object is requested, even for user 601,
        // who holds the grant.
        assertThrows(AppErrorDataSourceException.AppDisabledException.class,
                () -> domain.getDesigntimeDataObject(user("601"), source("i6offapp"), "T_SALES"));
    }

    /**
     * Takes the first entity of the designtime object for the given table or user SQL name, wraps
     * it in a runtime entity without filters or extra settings, and initialises it.
     */
    private static RuntimeEntity runtimeEntity(ERPCloudDBCenterSourceDomain domain, IntegratedUserContext context,
                                               ERPCloudDBCenterSource source, String entityName) throws Exception {
        Entity entity = domain.getDesigntimeDataObject(context, source, entityName).getEntities().get(0);
        RuntimeEntity runtimeEntity = domain.newRuntimeEntity(entity, null, null, source, context, null);
        runtimeEntity.init(null);
        return runtimeEntity;
    }

    /**
     * Renders each previewed row with Arrays.toString so that rows compare as strings such as "[1,
     * N, 10.00]".
     */
    private static List<String> rows(ERPCloudDBCenterSourceDomain domain, IntegratedUserContext context, RuntimeEntity entity, int count)
            throws Exception {
        List<String> rows = new ArrayList<>();
        for (Object[] row : domain.getPreviewData(context, entity, count).getDatas()) {
            rows.add(Arrays.toString(row));
        }
        return rows;
    }

    /**
     * Every source uses the name i6dbcenter and differs only in the app number, which selects the
     * app row.
     */
    private static ERPCloudDBCenterSource source(String appNumber) {
        ERPCloudDBCenterSource source = new ERPCloudDBCenterSource();
        source.setName("i6dbcenter");
        source.setAppNumber(appNumber);
        return source;
    }

    private static IntegratedUserContext user(String userId) {
        IntegratedUserContext context = new IntegratedUserContext();
        context.setUserId(userId);
        return context;
    }

    /**
     * Runs DDL or DML through the shared executor without parameters.
     */
    private static void sql(String sql) throws Exception {
        DBExecutorImpl.getInstance().execute(sql, null);
    }
}
