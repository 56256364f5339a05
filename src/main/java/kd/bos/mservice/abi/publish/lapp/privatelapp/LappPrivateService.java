/*
 * Returns the embed-page configuration of a private light-app publish, read by joining
 * T_ABI_LAPP_PRIVATE_CONFIG with T_ABI_PUBLISH on the publish id. Both the result and any failure
 * are encoded as a response byte array.
 */
package kd.bos.mservice.abi.publish.lapp.privatelapp;

import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 私有域轻应用：嵌入页面的配置信息
 */
public class LappPrivateService {

    /**
     * 按发布id获取嵌入页面的配置信息
     */
    public byte[] doLappPrivateInfo(Map<String, String[]> parameterMap) {
        try {
            String[] publishIds = parameterMap.get("publishId");
            // Only the first publishId value is used. When none is given, null is bound, and
            // FPUBLISHID = NULL matches no row.
            String publishId = publishIds == null || publishIds.length == 0 ? null : publishIds[0];
            // Because of the INNER JOIN, a config whose publish row is gone counts as missing.
            Map<String, Object> info = DBExecutorImpl.getInstance().query(
                    "SELECT C.FPUBLISHID, P.FNAME, C.FCONFIG FROM T_ABI_LAPP_PRIVATE_CONFIG C"
                            + " INNER JOIN T_ABI_PUBLISH P ON P.FID = C.FPUBLISHID WHERE C.FPUBLISHID = ?",
                    new Object[] {publishId}, rs -> {
                        if (!rs.next()) {
                            return null;
                        }
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("publishId", rs.getString(1));
                        row.put("publishName", rs.getString(2));
                        row.put("config", rs.getString(3));
                        return row;
                    });
            if (info == null) {
                // A missing config becomes an error response through the catch, and the message
                // names the requested id.
                throw new IllegalArgumentException("嵌入页面配置不存在: " + publishId);
            }
            return ResponseUtil.output(new ResponseSuccessWrap(info));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
