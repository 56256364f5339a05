// Stand-in for the host's success envelope of a request-path answer.
package com.kingdee.abi.response;

public class ResponseSuccessWrap {

    private final Object data;

    public ResponseSuccessWrap(Object data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return true;
    }

    public Object getData() {
        return data;
    }
}
