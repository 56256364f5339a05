// Stand-in for the host workflow engine's variable value.
package com.kingdee.abi.ai.flowengine.variable.segment;

import com.alibaba.fastjson.JSON;

public class Segment {

    private final Object value;

    public Segment(Object value) {
        this.value = value;
    }

    public Object toObject() {
        return value;
    }

    /**
     * A string as it is, another value as JSON, no value as "".
     */
    public String getText() {
        if (value == null) {
            return "";
        }
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }
}
