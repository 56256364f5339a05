// Stand-in for the host's error envelope of an answer.
package com.kingdee.abi.response;

public class ResponseErrorWrap {

    private final String errorMessage;

    public ResponseErrorWrap(Exception e) {
        this.errorMessage = String.valueOf(e.getMessage());
    }

    @Override
    public String toString() {
        return "error: " + errorMessage;
    }
}
