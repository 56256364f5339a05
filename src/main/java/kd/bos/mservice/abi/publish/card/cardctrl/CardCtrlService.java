/*
 * Reads card-control references, each linking a control on a business form to a publish, from
 * T_ABI_CARD_CTRL_REF joined with T_ABI_PUBLISH. Both reference lookups add their own WHERE clause
 * to the shared select and go through queryRefInfo, which turns the first row into a string map.
 * setDBExecutor must be called before any query.
 */
package kd.bos.mservice.abi.publish.card.cardctrl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡片控件：业务表单上的控件引用一个发布（组件）
 */
public class CardCtrlService {

    /**
     * Callers append the WHERE clause. Because of the LEFT JOIN, a reference whose publish is gone
     * is still returned, with refName null.
     */
    private static final String REF_SQL = "SELECT R.FFORMID, R.FCTRLID, R.FREFID, P.FNAME FROM T_ABI_CARD_CTRL_REF R"
            + " LEFT JOIN T_ABI_PUBLISH P ON P.FID = R.FREFID";

    private IDBExecutor dbExecutor;
    private ITransactionManagement tx;
    private UserContext userContext;

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    /**
     * 根据发布ID获取组件引用信息，无引用时返回空map
     */
    public Map<String, String> getRefInfoByRefId(String refId) {
        // One publish can be referenced by several controls. ORDER BY makes the returned row the
        // one with the lowest formId, then ctrlId.
        return queryRefInfo(REF_SQL + " WHERE R.FREFID = ? ORDER BY R.FFORMID, R.FCTRLID", new Object[] {refId});
    }

    /**
     * 从发布库中获取组件名字
     */
    public String getPublishName(String refId) {
        try {
            // Returns null when no publish has this id. A query failure is rethrown unchecked.
            return dbExecutor.query("SELECT FNAME FROM T_ABI_PUBLISH WHERE FID = ?", new Object[] {refId},
                    rs -> rs.next() ? rs.getString(1) : null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 根据模型ID、控件ID获取组件引用信息，无引用时返回空map
     */
    public Map<String, String> getRefInfoByCtrlId(String formId, String ctrlId) {
        return queryRefInfo(REF_SQL + " WHERE R.FFORMID = ? AND R.FCTRLID = ?", new Object[] {formId, ctrlId});
    }

    private Map<String, String> queryRefInfo(String sql, Object[] params) {
        try {
            return dbExecutor.query(sql, params, rs -> {
                Map<String, String> info = new HashMap<>();
                // Only the first matching row is read. With no match the map stays empty and is
                // never null.
                if (rs.next()) {
                    info.put("formId", rs.getString(1));
                    info.put("ctrlId", rs.getString(2));
                    info.put("refId", rs.getString(3));
                    info.put("refName", rs.getString(4));
                }
                return info;
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
