/*
 * Routes each incoming callback message to the in-memory blocking queue registered under its id,
 * where a waiting consumer can take it. llmCallback logs the whole batch with the request trace
 * id. It then turns every field map into an LLMCallbackMessage through a JSON round trip and hands
 * it to callBackMessage. A missing queue gets one retry after a second, after which the message is
 * dropped, so LocalCacheUtil must hold the queue by then.
 */
package kd.bos.mservice.abi.ai.query.engine.aicc;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.query.engine.aicc.model.LLMCallbackMessage;
import kd.bos.mservice.abi.ai.query.engine.aicc.util.LocalCacheUtil;

public class CbiCallbackServiceImpl implements CbiCallbackService {

    private static final Log logger = LogFactory.getLog(CbiCallbackServiceImpl.class);

    @Override
    public void llmCallback(List<Map<String,String>> content) {
        logger.info("CbiCallbackServiceImpl({}) llmNotify:{}",
                RequestContext.get().getTraceId(), JSON.toJSONString(content));
        for(Map<String, String> messageFields : content){
            // Serialising the map and parsing it back fills the message's properties from the
            // string fields by name.
            LLMCallbackMessage llmCallbackMessage =JSON.parseObject(JSON.toJSONString(messageFields), LLMCallbackMessage.class);
            callBackMessage(llmCallbackMessage);
        }
    }

    private void callBackMessage(LLMCallbackMessage llmCallbackMessage) {
        LinkedBlockingQueue<LLMCallbackMessage> taskCache = LocalCacheUtil.getLocalCache(llmCallbackMessage.getId());
        try {
            if (taskCache == null) {
                // The one-second wait covers a queue registered just after the callback arrives,
                // and it holds up the calling thread and the rest of the batch.
                Thread.sleep(1000);
                taskCache = LocalCacheUtil.getLocalCache(llmCallbackMessage.getId());
            }
            if (taskCache == null) {
                logger.warn("CbiCallbackServiceImpl: queue not found for id={}, message discarded", llmCallbackMessage.getId());
                return;
            }
            // put waits while the queue is full rather than dropping the message.
            taskCache.put(llmCallbackMessage);
        } catch (InterruptedException e) {
            logger.error("CbiCallbackServiceImpl-error({}) :{}",llmCallbackMessage.getId(), e);
            // Restoring the interrupt flag lets callers see the interruption; the current message
            // is not queued.
            Thread.currentThread().interrupt();
        }
    }
}
