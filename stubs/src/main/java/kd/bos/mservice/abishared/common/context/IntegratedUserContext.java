// Stand-in for the shared module's integrated user context: the user of the current request.
package kd.bos.mservice.abishared.common.context;

import com.kingdee.abi.common.context.UserContext;

public class IntegratedUserContext extends UserContext {

    public IntegratedUserContext() {
        setUserId(System.getProperty("abi.user.id", "0"));
    }
}
