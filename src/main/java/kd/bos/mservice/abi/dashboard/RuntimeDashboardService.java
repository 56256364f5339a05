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
     * 获取已发布仪表板引用的对象
     */
    public byte[] getPublishDsbRefInfo(Map<String, String> params) {
        try {
            String publishId = params.get("publishId");
            List<Map<String, String>> refs = DBExecutorImpl.getInstance().query(
                    "SELECT FREFTYPE, FREFID, FREFNAME FROM T_ABI_PUBLISH_DSB_REF WHERE FPUBLISHID = ? ORDER BY FREFTYPE, FREFNAME",
                    new Object[] {publishId}, rs -> {
                        List<Map<String, String>> list = new ArrayList<>();
                        while (rs.next()) {
                            Map<String, String> ref = new LinkedHashMap<>();
                            ref.put("refType", rs.getString("FREFTYPE"));
                            ref.put("refId", rs.getString("FREFID"));
                            ref.put("refName", rs.getString("FREFNAME"));
                            list.add(ref);
                        }
                        return list;
                    });
            return ResponseUtil.output(new ResponseSuccessWrap(refs));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
