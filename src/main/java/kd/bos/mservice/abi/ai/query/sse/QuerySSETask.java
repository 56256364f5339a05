/*
 * Runs one flow-based query chat as a server-sent-event task. The message and the chat service are
 * fixed at construction. execute wraps the event iterator in an SSEPrintWriter, hands it to the
 * chat service, and finishes the iterator afterwards.
 */
package kd.bos.mservice.abi.ai.query.sse;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.common.sse.ABISSEIterator;
import kd.bos.mservice.abi.ai.common.sse.AbstractSSETask;
import kd.bos.mservice.abi.ai.common.sse.SSEPrintWriter;
import kd.bos.mservice.abi.ai.query.service.FlowQueryChatService;

/**
 * 查询 SSE 任务。
 */
public class QuerySSETask extends AbstractSSETask {

    private static final Log log = LogFactory.getLog(QuerySSETask.class);

    private final AiChatMessageVO aiChatMessageVo;
    private final FlowQueryChatService chatService;

    public QuerySSETask(AiChatMessageVO aiChatMessageVo, FlowQueryChatService chatService) {
        this.aiChatMessageVo = aiChatMessageVo;
        this.chatService = chatService;
    }

    @Override
    public void execute(String jsonParams, ABISSEIterator sseIterator) {
        log.info("QuerySSETask-execute-requestId:{}", aiChatMessageVo.getRequestId());
        try {
            SSEPrintWriter printWriter = new SSEPrintWriter(sseIterator);
            chatService.chat(aiChatMessageVo, printWriter);
        } catch (Exception e) {
            // A failed chat is only logged here; this method writes no error text to the iterator
            // before finishing it.
            log.error("QuerySSETask-execute-error:", e);
        } finally {
            // Finishing in finally ends the event stream on both the normal path and the exception
            // path.
            sseIterator.finish();
        }
    }
}
