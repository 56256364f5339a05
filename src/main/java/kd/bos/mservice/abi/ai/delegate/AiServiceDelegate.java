/*
 * Static entry points that set an integrated user context on the current thread, then run
 * dashboard-related SQL and shape the results into maps. sqlExecute runs raw SQL against a subject
 * and returns rowCount and data. executeRegisteredQuery runs a stored dashboard query through a
 * fresh file store and caps its data rows. previewRegisteredQuery only prepares the query and
 * cleans its SQL, without using the database executor. Deletion by session also goes through a new
 * file store.
 */
package kd.bos.mservice.abi.ai.delegate;

import com.kingdee.abi.ai.recall.domain.support.DirectSqlDataTableEngineExecutor;
import com.kingdee.abi.ai.recall.model.dto.DirectSqlQueryResultDTO;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.ai.rest.dto.dashboard.DashboardFileStore;
import kd.bos.mservice.abi.ai.rest.util.RegisteredQueryExecutor;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class AiServiceDelegate {

    /**
     * executeRegisteredQuery 返回 data 的最大行数，可通过系统属性配置，最小为 1
     */
    public static final int EXECUTE_REGISTERED_QUERY_MAX_ROWS = Math.max(1,
        SystemPropertyUtil.getInt("abi.ai.dashboard.executeRegisteredQuery.maxRows", 500));

    private AiServiceDelegate() {
    }

    /**
     * Every query or preview entry point calls this first, so a new IntegratedUserContext replaces
     * any earlier one on the thread before work starts.
     */
    private static void initContext() {
        // 初始化集成用户上下文
        UserContext.setCurrent(new IntegratedUserContext());
    }

    private static IDBExecutor db() {
        return DBExecutorImpl.getInstance();
    }

    public static Map<String, Object> sqlExecute(String subjectId, String sql)
        throws AbstractDataSourceException, SQLException, AbstractIntegratedException {
        initContext();
        DirectSqlQueryResultDTO res = DirectSqlDataTableEngineExecutor.query(db(), subjectId, sql);
        // rowCount is taken from the result object, not recounted from rows, so the two map
        // entries come straight from the query result.
        DirectSqlDataTableEngineExecutor.convertTemporalToDate(res);

        Map<String, Object> map = new HashMap<>();
        map.put("rowCount", res.getRowCount());
        map.put("data", res.getRows());

        return map;
    }

    /**
     * Each call builds a new store; no instance is kept or shared between calls.
     */
    public static DashboardFileStore getFileStore() {
        return new DashboardFileStore();
    }

    public static Map<String, Object> executeRegisteredQuery(String dashboardId, String queryKey, String filtersJson,
                                                             String linkageJson)
        throws AbstractDataSourceException, SQLException, AbstractIntegratedException, IOException {
        initContext();
        Map<String, Object> result = RegisteredQueryExecutor.execute(db(), getFileStore(), dashboardId, queryKey,
            filtersJson, linkageJson);
        // The cap is applied after execution, so only the returned data list shrinks; other keys
        // in the map are left untouched.
        applyExecuteRegisteredQueryRowLimit(result);
        return result;
    }

    /**
     * 对 executeRegisteredQuery 返回中的 data 列表按 {@link #EXECUTE_REGISTERED_QUERY_MAX_ROWS} 截断
     */
    @SuppressWarnings("unchecked")
    private static void applyExecuteRegisteredQueryRowLimit(Map<String, Object> result) {
        if (result == null) {
            return;
        }
        Object dataObj = result.get("data");
        // A null result, or data that is missing or not a List, passes through unchanged.
        if (!(dataObj instanceof List)) {
            return;
        }
        List<Object> list = (List<Object>)dataObj;
        if (list.size() > EXECUTE_REGISTERED_QUERY_MAX_ROWS) {
            // With the default cap of 500 and 1200 rows, rows 0 to 499 are copied into a new
            // ArrayList, so the result holds no view onto the longer list.
            result.put("data", new ArrayList<>(list.subList(0, EXECUTE_REGISTERED_QUERY_MAX_ROWS)));
        }
    }

    /**
     * 预览注册查询的最终 SQL（不连接数据库、不执行 SQL）。
     * 返回 subjectId 与 finalSql（已去除 WHERE 1=1 占位）。
     */
    public static Map<String, Object> previewRegisteredQuery(String dashboardId, String queryKey, String filtersJson,
                                                             String linkageJson) throws IOException {
        initContext();
        RegisteredQueryExecutor.PreparedQuery prepared = RegisteredQueryExecutor.prepare(getFileStore(), dashboardId,
            queryKey, filtersJson, linkageJson);
        Map<String, Object> result = new HashMap<>();
        result.put("subjectId", prepared.getSubjectId());
        result.put("finalSql", stripWhereOneEqOne(prepared.getFinalSql()));
        return result;
    }

    /**
     * 去除 SQL 中的 {@code WHERE 1=1} 占位：
     * <ul>
     * <li>{@code WHERE 1=1 AND x=?} → {@code WHERE x=?}</li>
     * <li>{@code WHERE 1=1}（无其他条件） → 移除</li>
     * </ul>
     * 保留其余条件（包括参数化条件 ?）。
     */
    static String stripWhereOneEqOne(String sql) {
        if (sql == null) {
            return null;
        }
        // WHERE 1=1 AND → WHERE
        String s = sql.replaceAll("(?i)\\bWHERE\\s+1\\s*=\\s*1\\s+AND\\s+", "WHERE ");
        // WHERE 1=1 （后面直接跟 GROUP/ORDER/HAVING/LIMIT/UNION/)/;/空）→ remove
        s = s.replaceAll("(?i)\\bWHERE\\s+1\\s*=\\s*1(?=\\s*(GROUP|ORDER|HAVING|LIMIT|UNION|\\)|;|$))", "");
        return s;
    }

    /**
     * 按 sessionId 删除对话下的大屏数据。
     */
    public static void deleteDashboardsBySessionId(String sessionId) {
        // Each deletion uses a new store instance, the same as the query methods.
        getFileStore().deleteBySessionId(sessionId);
    }
}
