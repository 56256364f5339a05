// Stand-in for the host workflow engine's run context: the request a run serves.
package com.kingdee.abi.ai.flowengine.runtime;

import com.kingdee.abi.ai.flowengine.api.RequestContext;

public class RunContext {

    private final RequestContext requestContext;

    public RunContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }
}
