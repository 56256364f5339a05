// Stand-in for the host workflow engine's stream callback: message events while the flow runs, then the result.
package com.kingdee.abi.ai.flowengine.api;

import com.kingdee.abi.ai.flowengine.event.MessageEvent;

public interface StreamMessageHandler {

    void onMessageEvent(MessageEvent messageEvent);

    void onFinished(Response response);
}
