/*
 * Streams a fixed demo sequence of JSON events to a client. A static block registers the class
 * with the service repository under the "abi" group when the class is first initialized. run reads
 * "question" from the params JSON and puts thinking, progress, result and finish events into the
 * iterator, pausing 500 ms between the first ones. It then calls finish on the iterator, and also
 * does so when the sleep is interrupted.
 */
package kd.bos.mservice.abi.ai.common.sse.demo;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.util.LogUtil;

import kd.ai.httpsse.service.ServiceInfoRepo;
import kd.bos.mservice.abi.ai.common.sse.ABISSEIterator;
import kd.bos.mservice.abi.ai.common.sse.AbstractABISSEService;

/**
 * SSE 流式接口 Demo 实现类
 * <p>
 * 用于测试和演示 SSE 流式输出功能
 */
public class DemoSSEService extends AbstractABISSEService {

    static {
        ServiceInfoRepo.current().register(
                "kd.bos.mservice.abi.ai.common.sse.demo.DemoSSEService",
                DemoSSEService.class,
                "abi"
        );
    }

    @Override
    protected void run(String params, ABISSEIterator sseIterator) {
        LogUtil.info("DemoSSEService start, params: " + params);

        // 解析参数
        String question = "";
        // A parse failure is logged and swallowed, so question stays empty and the stream still
        // runs; if the JSON has no "question" key, getString yields null and the messages read
        // "null".
        try {
            JSONObject jsonObject = JSONObject.parseObject(params);
            if (jsonObject != null) {
                question = jsonObject.getString("question");
            }
        } catch (Exception e) {
            LogUtil.error("DemoSSEService parse params error", e);
        }

        try {
            // 模拟流式输出
            sseIterator.put(buildResponse("thinking", "正在思考您的问题..."));
            Thread.sleep(500);

            sseIterator.put(buildResponse("progress", "正在处理: " + question));
            Thread.sleep(500);

            sseIterator.put(buildResponse("result", "这是对「" + question + "」的回答示例"));

            // 发送终止事件
            sseIterator.put(buildResponse("finish", "complete"));
            sseIterator.finish();

        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and finish is still called so the
            // stream closes even though the remaining events are skipped.
            Thread.currentThread().interrupt();
            sseIterator.finish();
        }

        LogUtil.info("DemoSSEService end");
    }

    /**
     * Wraps one event as a JSON text with exactly two keys, for example type "finish" and content
     * "complete".
     */
    private String buildResponse(String type, String content) {
        JSONObject response = new JSONObject();
        response.put("type", type);
        response.put("content", content);
        return response.toJSONString();
    }
}
