/*
 * Publish service for app menus: regist binds it to publish type 4 in PublishServcieFactory, and
 * getAppQingMenu lists an app's published menus grouped by menu type.
 */
package kd.bos.mservice.abi.publish.appmenu;

import com.kingdee.abi.publish.AbstractPublishManageService;
import com.kingdee.abi.publish.PublishServcieFactory;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 应用门户发布方式
 */
public class AppMenuService extends AbstractPublishManageService {

    // 应用门户发布类型
    public static final int PUBLISH_TARGET_TYPE = 4;

    public static void regist() {
        PublishServcieFactory.regist(PUBLISH_TARGET_TYPE, AppMenuService.class);
    }

    /**
     * 获取应用下发布的分析菜单，按菜单类型分组
     */
    public byte[] getAppQingMenu(Map<String, String> params) {
        try {
            String appId = params.get("appId");
            // The inner join keeps only menus whose publish record still exists in T_ABI_PUBLISH;
            // a missing appId is bound as null, which matches no rows under SQL equality.
            Map<String, List<Map<String, String>>> menus = DBExecutorImpl.getInstance().query(
                    "SELECT M.FID, M.FNAME, M.FMENUTYPE, M.FPUBLISHID FROM T_ABI_APP_MENU M"
                            + " INNER JOIN T_ABI_PUBLISH P ON P.FID = M.FPUBLISHID WHERE M.FAPPID = ? ORDER BY M.FSEQ, M.FNAME",
                    new Object[] {appId}, rs -> {
                        Map<String, List<Map<String, String>>> byType = new LinkedHashMap<>();
                        while (rs.next()) {
                            Map<String, String> menu = new LinkedHashMap<>();
                            menu.put("id", rs.getString("FID"));
                            menu.put("name", rs.getString("FNAME"));
                            menu.put("publishId", rs.getString("FPUBLISHID"));
                            // Groups keep first-seen order and rows keep FSEQ, FNAME order: rows
                            // m1 of type a, m2 of type b and m3 of type a give {a:[m1,m3],
                            // b:[m2]}.
                            byType.computeIfAbsent(rs.getString("FMENUTYPE"), k -> new ArrayList<>()).add(menu);
                        }
                        return byType;
                    });
            return ResponseUtil.output(new ResponseSuccessWrap(menus));
        } catch (Exception e) {
            // Any failure, including SQL errors, is returned as an error response instead of being
            // thrown.
            return ResponseUtil.output(e);
        }
    }
}
