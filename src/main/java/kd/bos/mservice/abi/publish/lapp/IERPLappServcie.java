/*
 * Publish-management service for light apps, registered under target type 1. getLappContextToken
 * makes a random token for the current user, stores it with its app type and expiry in
 * T_ABI_LAPP_TOKEN, and returns the same values wrapped as a success response. setDBExecutor and
 * setUserContext must both be called before a token is requested.
 */
package kd.bos.mservice.abi.publish.lapp;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.publish.AbstractPublishManageService;
import com.kingdee.abi.publish.PublishServcieFactory;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 轻应用发布
 */
public class IERPLappServcie extends AbstractPublishManageService {

    // 轻应用发布类型
    public static final int PUBLISH_TARGET_TYPE = 1;

    private IDBExecutor dbExecutor;
    private UserContext userContext;
    private ITransactionManagement tx;
    private IScheduleEngine scheduleEngine;

    public static void regist() {
        PublishServcieFactory.regist(PUBLISH_TARGET_TYPE, IERPLappServcie.class);
    }

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    @Override
    public void setUserContext(UserContext userContext) {
        super.setUserContext(userContext);
        this.userContext = userContext;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setScheduleEngine(IScheduleEngine scheduleEngine) {
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * 为当前用户生成轻应用上下文令牌，有效期由abi.lapp.token.seconds设置（秒）
     */
    public byte[] getLappContextToken(Map<String, String> params) {
        try {
            String appType = params.get("appType");
            // A missing or empty appType is rejected before anything is written. The catch below
            // turns the exception into an error response.
            if (appType == null || appType.isEmpty()) {
                throw new IllegalArgumentException("appType不能为空");
            }
            // Expiry is now plus the configured seconds, 1800 by default. Multiplying by 1000L
            // keeps the product a long, so 1800 becomes 1,800,000 ms and large settings do not
            // overflow int.
            long expire = System.currentTimeMillis() + SystemPropertyUtil.getInt("abi.lapp.token.seconds", 1800) * 1000L;
            // A random UUID without its four hyphens gives a 32-character hex token.
            String token = UUID.randomUUID().toString().replace("-", "");
            dbExecutor.execute("INSERT INTO T_ABI_LAPP_TOKEN (FTOKEN, FUSERID, FAPPTYPE, FEXPIRETIME) VALUES (?, ?, ?, ?)",
                    new Object[] {token, userContext.getUserId(), appType, new Timestamp(expire)});
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("token", token);
            result.put("appType", appType);
            // expireTime is sent as epoch milliseconds. It is the same instant stored in
            // FEXPIRETIME.
            result.put("expireTime", expire);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
