// Stand-in for the host workflow engine's graph run context: the request and where streamed messages go.
package com.kingdee.abi.ai.flowengine.runtime;

import com.kingdee.abi.ai.flowengine.api.StreamMessageHandler;
import com.kingdee.abi.ai.flowengine.event.MessageEvent;

public class GraphRunContext {

    private final RunContext runContext;
    private final StreamMessageHandler handler;
    private final StringBuffer answer = new StringBuffer();

    public GraphRunContext(RunContext runContext, StreamMessageHandler handler) {
        this.runContext = runContext;
        this.handler = handler;
    }

    public RunContext getRunContext() {
        return runContext;
    }

    public void emit(MessageEvent event, String text) {
        answer.append(text);
        handler.onMessageEvent(event);
    }

    /**
     * All text streamed so far.
     */
    public String getAnswer() {
        return answer.toString();
    }
}
