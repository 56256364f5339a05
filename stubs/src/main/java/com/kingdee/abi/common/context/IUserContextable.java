// Stand-in for the host platform's interface through which a request handler receives its user context.
package com.kingdee.abi.common.context;

public interface IUserContextable {

    void setUserContext(UserContext userContext);
}
