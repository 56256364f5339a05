// Stand-in for the AI platform's model service (cloud "ai", app "aicc", "AiccService"): takes a chat-completions request and streams the answer back to the caller's callback service.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.util.LogUtil;

import kd.bos.context.RequestContext;
import kd.bos.threads.ThreadPools;

public class AiccService {

    private static final ExecutorService STREAMS = ThreadPools.newCachedExecutorService("aicc_stream", 1, 16);

    /**
     * Accepts the request ({errorCode "0", id}) and streams the answer, "You asked: " and the last user
     * message, one word per chunk ({id, status, result "data: {chat.completion.chunk}"}), then "data: [DONE]",
     * to the service and method named by the notify_ms_* entries of the context. A request whose last user
     * message is empty fails: one {id, status "failed", message}.
     */
    public Map<String, String> asyncService(Map<String, String> contextMap, String number, String requestJson) {
        String taskId = UUID.randomUUID().toString().replace("-", "");
        JSONObject request = JSONObject.parseObject(requestJson);
        RequestContext caller = RequestContext.get();
        STREAMS.submit(() -> {
            RequestContext.copyAndSet(caller);
            try {
                stream(taskId, contextMap, request);
            } catch (RuntimeException e) {
                LogUtil.error("aicc task " + taskId + " callback failed", e);
            }
        });
        Map<String, String> result = new HashMap<>();
        result.put("errorCode", "0");
        result.put("id", taskId);
        return result;
    }

    private static void stream(String taskId, Map<String, String> contextMap, JSONObject request) {
        String question = "";
        JSONArray messages = request.getJSONArray("messages");
        for (int i = 0; messages != null && i < messages.size(); i++) {
            if ("user".equals(messages.getJSONObject(i).getString("role"))) {
                question = messages.getJSONObject(i).getString("content");
            }
        }
        if (question == null || question.trim().isEmpty()) {
            Map<String, String> failed = callbackMessage(taskId, null);
            failed.put("status", "failed");
            failed.put("message", "invalid request: the user message is empty");
            callback(contextMap, failed);
            return;
        }
        List<String> chunks = new ArrayList<>();
        for (String word : ("You asked: " + question.trim()).split("(?<=\\s)")) {
            JSONObject delta = new JSONObject();
            delta.put("content", word);
            JSONObject choice = new JSONObject();
            choice.put("index", 0);
            choice.put("delta", delta);
            JSONObject chunk = new JSONObject();
            chunk.put("id", taskId);
            chunk.put("object", "chat.completion.chunk");
            chunk.put("model", request.getString("model"));
            chunk.put("choices", Collections.singletonList(choice));
            chunks.add("data: " + chunk.toJSONString());
        }
        chunks.add("data: [DONE]");
        for (String chunk : chunks) {
            callback(contextMap, callbackMessage(taskId, chunk));
        }
    }

    private static Map<String, String> callbackMessage(String taskId, String result) {
        Map<String, String> message = new HashMap<>();
        message.put("id", taskId);
        message.put("status", "success");
        message.put("result", result);
        return message;
    }

    private static void callback(Map<String, String> contextMap, Map<String, String> message) {
        DispatchServiceHelper.invokeBizService(contextMap.get("notify_ms_cloudid"), contextMap.get("notify_ms_appid"),
                contextMap.get("notify_ms_service_name"), contextMap.get("notify_ms_method_name"),
                Collections.singletonList(message));
    }
}
