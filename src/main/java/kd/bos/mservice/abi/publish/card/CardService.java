/*
 * Rewrites card references in homepage layout JSON between card ids and "group/card" name paths.
 * Both public methods parse the text with fastjson, walk it recursively through replaceCardRef,
 * and serialize it again. Each cardId lookup is one query against T_ABI_CARD joined with
 * T_ABI_CARD_GROUP. setDBExecutor must be called before either conversion.
 */
package kd.bos.mservice.abi.publish.card;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.publish.AbstractPublishManageService;
import com.kingdee.abi.publish.PublishServcieFactory;

import java.util.Map;

/**
 * 卡片发布
 * 首页布局中的卡片以真实id引用；迁移时换成"分组名/卡片名"的路径，导入后再换回当前环境的id
 */
public class CardService extends AbstractPublishManageService {

    // 卡片发布类型
    public static final int PUBLISH_TARGET_TYPE = 3;

    private static final String CARD_ID_KEY = "cardId";

    private IDBExecutor dbExecutor;

    public static void regist() {
        PublishServcieFactory.regist(PUBLISH_TARGET_TYPE, CardService.class);
    }

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    // 真实id转迁移id
    public String switchHomepageCardIdToPath(String jsonContent) {
        Object json = JSON.parse(jsonContent);
        replaceCardRef(json, true);
        return JSON.toJSONString(json);
    }

    // 迁移id转真实id
    public String switchHomepageCardPathToId(String jsonContent) {
        Object json = JSON.parse(jsonContent);
        replaceCardRef(json, false);
        return JSON.toJSONString(json);
    }

    private void replaceCardRef(Object json, boolean idToPath) {
        if (json instanceof JSONArray) {
            for (Object item : (JSONArray) json) {
                replaceCardRef(item, idToPath);
            }
        } else if (json instanceof JSONObject) {
            JSONObject obj = (JSONObject) json;
            for (Map.Entry<String, Object> entry : obj.entrySet()) {
                // Only string values under the cardId key are rewritten; any other value,
                // including a numeric cardId, is searched recursively instead.
                if (CARD_ID_KEY.equals(entry.getKey()) && entry.getValue() instanceof String) {
                    String value = (String) entry.getValue();
                    String replaced = idToPath ? getCardPath(value) : getCardId(value);
                    // 找不到的卡片保持原值
                    if (replaced != null) {
                        // Setting the entry value writes through to the JSONObject, so the parsed
                        // tree is changed in place.
                        entry.setValue(replaced);
                    }
                } else {
                    replaceCardRef(entry.getValue(), idToPath);
                }
            }
        }
    }

    private String getCardPath(String cardId) {
        try {
            // Cards without a group fail the inner join and yield null, so their id is kept; a
            // card "Revenue" in group "Sales" yields "Sales/Revenue".
            return dbExecutor.query("SELECT G.FNAME, C.FNAME FROM T_ABI_CARD C INNER JOIN T_ABI_CARD_GROUP G ON G.FID = C.FGROUPID WHERE C.FID = ?",
                    new Object[] {cardId}, rs -> rs.next() ? rs.getString(1) + "/" + rs.getString(2) : null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String getCardId(String cardPath) {
        // Splits at the last slash, so "Sales/Q1/Revenue" means group "Sales/Q1" and card
        // "Revenue"; a path with no slash is left unchanged.
        int index = cardPath.lastIndexOf('/');
        if (index < 0) {
            return null;
        }
        try {
            // When several cards share the same group and card names, the first row returned wins.
            return dbExecutor.query("SELECT C.FID FROM T_ABI_CARD C INNER JOIN T_ABI_CARD_GROUP G ON G.FID = C.FGROUPID WHERE G.FNAME = ? AND C.FNAME = ?",
                    new Object[] {cardPath.substring(0, index), cardPath.substring(index + 1)}, rs -> rs.next() ? rs.getString(1) : null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
