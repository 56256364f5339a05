/*
 * Publish-management service for email push, registered under target type 2 by regist(). It keeps
 * its own copy of the user context, set together with the parent's, and uses it to check who
 * created a push config.
 */
package kd.bos.mservice.abi.publish.email;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.publish.AbstractPublishManageService;
import com.kingdee.abi.publish.PublishServcieFactory;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 邮件推送管理
 */
public class EmailManageService extends AbstractPublishManageService {

    // 邮件推送发布类型
    public static final int PUBLISH_TARGET_TYPE = 2;

    private UserContext userContext;

    public static void regist() {
        PublishServcieFactory.regist(PUBLISH_TARGET_TYPE, EmailManageService.class);
    }

    @Override
    public void setUserContext(UserContext userContext) {
        super.setUserContext(userContext);
        this.userContext = userContext;
    }

    /**
     * 推送配置是否为当前用户所建
     */
    public byte[] isMyOwnPushConfig(String configId) {
        try {
            // Returns true only when one row matches both the config id and the current user as
            // creator. An unknown id and another user's config both give false.
            boolean own = DBExecutorImpl.getInstance().query(
                    "SELECT FID FROM T_ABI_EMAIL_PUSH_CONFIG WHERE FID = ? AND FCREATORID = ?",
                    new Object[] {configId, userContext.getUserId()}, rs -> rs.next());
            return ResponseUtil.output(new ResponseSuccessWrap(own));
        } catch (Exception e) {
            // Failures come back as an encoded error response and are not thrown.
            return ResponseUtil.output(e);
        }
    }
}
