/*
 * Routes an SSE request to one of two services, chosen by the sseType field of its JSON
 * parameters. The chosen service runs on the current worker thread with the same iterator. The
 * mapping is fixed in a static block, and a missing, empty or unparsable type falls back to the
 * ABI_CHAT service.
 */
package kd.bos.mservice.abi.ai.common.sse;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.abi.ai.harness.OpenCodeChatSSEService;
import kd.bos.mservice.abi.ai.query.sse.QueryFlowEngineSSEService;

/**
 * 通过sseType分发到不同的SSE服务
 */
public class ABISSEService extends AbstractABISSEService {
    /**
     * SSE_TYPE => Class
     */
    private static final Map<String, Class<? extends AbstractABISSEService>> SERVICE_MAP = new HashMap<>();
    private static final String SSE_TYPE_CBI = "CBI_CHAT";
    private static final String SSE_TYPE_ABI = "ABI_CHAT";

    static {
        // Only these two types are registered. Any other sseType finds no class, so clazz is null
        // and the call below throws, and the exception is rethrown wrapped in RuntimeException.
        SERVICE_MAP.put(SSE_TYPE_CBI, QueryFlowEngineSSEService.class);
        SERVICE_MAP.put(SSE_TYPE_ABI, OpenCodeChatSSEService.class);
    }

    @Override
    protected void run(String params, ABISSEIterator blockingIterator) {
        try {
            String type = parseSseType(params);
            Class<? extends AbstractABISSEService> clazz = SERVICE_MAP.get(type);
            // A new instance is created for each request through the no-argument constructor, so
            // each mapped class needs an accessible one.
            AbstractABISSEService sseService = clazz.newInstance();
            // This calls run rather than call, so no second thread or iterator is created; the
            // dispatcher's thread and iterator are reused.
            sseService.run(params,blockingIterator);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String parseSseType(String params) {
        String type = null;
        try {
            JSONObject paramsObj = JSONObject.parseObject(params);
            type = paramsObj.getString("sseType");
        } catch (Exception e) {
            LogUtil.error("parse sse type error" + e.getMessage());
        }
        // For example, {"sseType":"CBI_CHAT"} selects QueryFlowEngineSSEService, while {} or text
        // that is not JSON yields ABI_CHAT.
        return StringUtils.isNotEmpty(type) ? type : SSE_TYPE_ABI;
    }
}
