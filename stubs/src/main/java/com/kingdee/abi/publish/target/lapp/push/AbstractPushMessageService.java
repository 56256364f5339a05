// Stand-in for the host's lapp push service base: push configs of T_ABI_LAPP_PUSH_CONFIG belong to their creator.
package com.kingdee.abi.publish.target.lapp.push;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

public abstract class AbstractPushMessageService {

    public static byte[] isMyOwnPushConfig(UserContext userContext, IDBExecutor dbExecutor, String configId) {
        try {
            boolean own = dbExecutor.query("SELECT FID FROM T_ABI_LAPP_PUSH_CONFIG WHERE FID = ? AND FCREATORID = ?",
                    new Object[] {configId, userContext.getUserId()}, rs -> rs.next());
            return ResponseUtil.output(new ResponseSuccessWrap(own));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
