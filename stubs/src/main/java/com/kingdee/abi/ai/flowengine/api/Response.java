// Stand-in for the host workflow engine's run result: success or the error message, and the answer streamed.
package com.kingdee.abi.ai.flowengine.api;

import java.util.Map;

public class Response {

    private final boolean success;
    private final String errorMessage;
    private final String answer;
    private final Map<String, Object> outputs;

    public Response(boolean success, String errorMessage, String answer, Map<String, Object> outputs) {
        this.success = success;
        this.errorMessage = errorMessage;
        this.answer = answer;
        this.outputs = outputs;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "Response{success=" + success + ", errorMessage=" + errorMessage + ", answerLength="
                + (answer == null ? 0 : answer.length()) + ", outputs=" + outputs + "}";
    }
}
