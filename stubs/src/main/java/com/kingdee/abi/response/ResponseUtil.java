// Stand-in for the host's response writer: the JSON bytes of an envelope, or of an error envelope for a throwable.
package com.kingdee.abi.response;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ResponseUtil {

    private ResponseUtil() {
    }

    public static byte[] output(Object value) {
        return JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] output(Throwable t) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("success", false);
        error.put("errorType", t.getClass().getSimpleName());
        error.put("errorMsg", t.getMessage());
        return output((Object) error);
    }
}
