// Stand-in for the host workflow engine's model settings: model number, model name, read timeout and max tokens.
package com.kingdee.abi.ai.flowengine.api;

public class LLMConfig {

    private final String number;
    private final String model;
    private final long readTimeout;
    private Integer maxToken;

    public LLMConfig(String number, String model, long readTimeout) {
        this.number = number;
        this.model = model;
        this.readTimeout = readTimeout;
    }

    public String getNumber() {
        return number;
    }

    public String getModel() {
        return model;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public Integer getMaxToken() {
        return maxToken;
    }

    public void setMaxToken(Integer maxToken) {
        this.maxToken = maxToken;
    }
}
