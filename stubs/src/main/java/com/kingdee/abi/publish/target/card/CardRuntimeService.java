// Stand-in for the host's card runtime service: cards of T_ABI_CARD, the user's homepage cards in T_ABI_HOMEPAGE_CARD.
package com.kingdee.abi.publish.target.card;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class CardRuntimeService implements IUserContextable {

    private static final String CARD_SQL = "SELECT C.FID, C.FNAME, C.FGROUPID, G.FNAME AS FGROUPNAME, C.FPUBLISHID, P.FNAME AS FPUBLISHNAME"
            + " FROM T_ABI_CARD C LEFT JOIN T_ABI_CARD_GROUP G ON G.FID = C.FGROUPID LEFT JOIN T_ABI_PUBLISH P ON P.FID = C.FPUBLISHID";

    private UserContext userContext;

    @Override
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public byte[] loadCardInfo(Map<String, String> params) {
        return loadCard(CARD_SQL + " WHERE C.FID = ?", params.get("cardId"));
    }

    public byte[] loadCardInfoByName(Map<String, String> params) {
        return loadCard(CARD_SQL + " WHERE C.FNAME = ?", params.get("cardName"));
    }

    public void removeCardFromHomepage(Map<String, String> params) throws SQLException {
        DBExecutorImpl.getInstance().execute("DELETE FROM T_ABI_HOMEPAGE_CARD WHERE FUSERID = ? AND FCARDID = ?",
                new Object[] {userContext.getUserId(), params.get("cardId")});
    }

    private byte[] loadCard(String sql, String key) {
        try {
            Map<String, Object> card = DBExecutorImpl.getInstance().query(sql, new Object[] {key}, rs -> {
                if (!rs.next()) {
                    return null;
                }
                ResultSetMetaData meta = rs.getMetaData();
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                return row;
            });
            if (card == null) {
                throw new IllegalArgumentException("card not found: " + key);
            }
            return ResponseUtil.output(new ResponseSuccessWrap(card));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
