/*
 * Lists what a published dashboard references. One SQL query joins the publish row to the
 * reference table by source id and to the resource table for names. The rows become a JSON success
 * response, and any exception becomes a response through ResponseUtil.
 */
package kd.bos.mservice.abi.dashboard;

import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 运行时仪表板服务
 */
public class RuntimeDashboardService {

    /**
     * 获取已发布仪表板引用的对象：发布来源（仪表板）在引用表中的引用，每项可交给/abi/prepare.do的dsbRefPrepareData
     */
    public byte[] getPublishDsbRefInfo(Map<String, String> params) {
        try {
            String publishId = params.get("publishId");
            List<Map<String, String>> refs = DBExecutorImpl.getInstance().query(
                    "SELECT P.FID, R.FREFTYPE, R.FREFTOID, RS.FNAME FROM T_ABI_PUBLISH P"
                            + " LEFT JOIN T_ABI_REFERENCE R ON R.FSOURCEID = P.FSOURCEID"
                            + " LEFT JOIN T_ABI_RESOURCE RS ON RS.FID = R.FREFTOID WHERE P.FID = ? ORDER BY R.FREFTYPE, R.FREFTOID",
                    new Object[] {publishId}, rs -> {
                        // The left joins return at least one row when the publish exists, so no
                        // row at all means the publish id is unknown, which is signalled by null.
                        if (!rs.next()) {
                            return null;
                        }
                        List<Map<String, String>> list = new ArrayList<>();
                        do {
                            // A publish with no references yields one row of nulls, which is
                            // skipped here, so the list is empty rather than null.
                            if (rs.getString("FREFTOID") != null) {
                                Map<String, String> ref = new LinkedHashMap<>();
                                ref.put("refType", rs.getString("FREFTYPE"));
                                ref.put("refToId", rs.getString("FREFTOID"));
                                ref.put("refName", rs.getString("FNAME"));
                                list.add(ref);
                            }
                        } while (rs.next());
                        return list;
                    });
            if (refs == null) {
                // Thrown inside the try, so it reaches the client as an error response like any
                // query failure.
                throw new IllegalArgumentException("发布不存在: " + publishId);
            }
            return ResponseUtil.output(new ResponseSuccessWrap(refs));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
