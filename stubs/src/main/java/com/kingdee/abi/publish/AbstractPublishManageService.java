// Stand-in for the host's publish management base: publishes are rows of T_ABI_PUBLISH, each of one publish target type.
package com.kingdee.abi.publish;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import java.sql.ResultSetMetaData;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public abstract class AbstractPublishManageService implements IUserContextable {

    private static final String PUBLISH_COLUMNS = "FID, FNAME, FTARGETTYPE, FSOURCEID, FCREATORID, FMODIFYTIME";

    private UserContext userContext;

    @Override
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    /** Deletes the user's own publish of the given id and target type. */
    public byte[] deletePublishInfo(Map<String, String> params) {
        try {
            String publishId = params.get("publishId");
            String targetType = params.get("publishTargetType");
            Map<String, Object> publish = loadPublish(DBExecutorImpl.getInstance(), publishId, false);
            boolean own = publish != null && userContext.getUserId().equals(publish.get("FCREATORID"))
                    && Integer.valueOf(targetType).equals(publish.get("FTARGETTYPE"));
            if (own) {
                DBExecutorImpl.getInstance().execute("DELETE FROM T_ABI_PUBLISH WHERE FID = ? AND FTARGETTYPE = ?",
                        new Object[] {publishId, Integer.valueOf(targetType)});
            }
            return ResponseUtil.output(new ResponseSuccessWrap(own));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public static byte[] getRuntimePublishInfo(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor,
            String publishId, boolean includeContent) {
        try {
            Map<String, Object> publish = loadPublish(dbExecutor, publishId, includeContent);
            if (publish == null) {
                throw new IllegalArgumentException("publish not found: " + publishId);
            }
            return ResponseUtil.output(new ResponseSuccessWrap(publish));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public static byte[] getRuntimePublishInfoForLapp(UserContext userContext, ITransactionManagement tx,
            IDBExecutor dbExecutor, Map<String, String> params) {
        return getRuntimePublishInfo(userContext, tx, dbExecutor, params.get("publishId"), true);
    }

    /** Only the creator may edit the schema of a publish. */
    public static byte[] getPublishInfoForEditSchema(UserContext userContext, ITransactionManagement tx,
            IDBExecutor dbExecutor, String publishId) {
        try {
            Map<String, Object> publish = loadPublish(dbExecutor, publishId, true);
            if (publish == null || !userContext.getUserId().equals(publish.get("FCREATORID"))) {
                throw new IllegalArgumentException("no editable publish: " + publishId);
            }
            return ResponseUtil.output(new ResponseSuccessWrap(publish));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    private static Map<String, Object> loadPublish(IDBExecutor dbExecutor, String publishId, boolean includeContent)
            throws Exception {
        String columns = includeContent ? PUBLISH_COLUMNS + ", FCONTENT" : PUBLISH_COLUMNS;
        return dbExecutor.query("SELECT " + columns + " FROM T_ABI_PUBLISH WHERE FID = ?", new Object[] {publishId}, rs -> {
            if (!rs.next()) {
                return null;
            }
            ResultSetMetaData meta = rs.getMetaData();
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                row.put(meta.getColumnLabel(i), meta.getColumnType(i) == java.sql.Types.CLOB ? rs.getString(i) : rs.getObject(i));
            }
            return row;
        });
    }
}
