/*
 * Builds AiChatResponseVO envelopes for error, success and finish outcomes around an
 * AiChatMessageVO and writes them to a client stream. The writedata methods either hand the text
 * to an SSEPrintWriter's blocking iterator or print it as a server-sent-events data frame. The
 * response-object variant first passes the response through filterFields, which strips internal
 * fields from the message content and serializes the result to JSON.
 */
package kd.bos.mservice.abi.ai.query.model;

import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.common.sse.SSEPrintWriter;

public class AIMsssageHelper {
    private static final Log logger = LogFactory.getLog(AIMsssageHelper.class);

    /**
     * Status false marks the failure; errorBody may be null, which only skips the log line and
     * leaves messageContent null.
     */
    public static AiChatResponseVO buildErrorMsg(String errorCode, String msg, AiChatMessageVO errorBody) {
        if (errorBody != null) {
            logger.info("buildErrorMsg-requestId:{}", errorBody.getRequestId());
        }
        AiChatResponseVO ans = new AiChatResponseVO();
        ans.setErrorCode(errorCode);
        ans.setMessage(msg);
        ans.setMessageContent(errorBody);
        ans.setStatus(false);
        return ans;
    }

    /**
     * Works like the string overload, but the code and text come from the enum constant, so
     * errorCode must not be null.
     */
    public static AiChatResponseVO buildErrorMsg(CBIErrorEnum errorCode, AiChatMessageVO errorBody) {
        if (errorBody != null) {
            logger.info("buildErrorMsg-requestId:{}", errorBody.getRequestId());
        }
        AiChatResponseVO ans = new AiChatResponseVO();
        ans.setErrorCode(errorCode.getErrorCode());
        ans.setMessage(errorCode.getMessage());
        ans.setMessageContent(errorBody);
        ans.setStatus(false);
        return ans;
    }

    /**
     * No error code or message is set here, only the content and status true.
     */
    public static AiChatResponseVO buildSuccessMsg(AiChatMessageVO imMessageVo) {
        AiChatResponseVO ans = new AiChatResponseVO();
        ans.setMessageContent(imMessageVo);
        ans.setStatus(true);
        return ans;
    }

    /**
     * 构建完成消息 结束
     */
    public static AiChatResponseVO buildFinishMsg(AiChatMessageVO imMessageVo) {
        // imMessageVo must not be null because its requestId is read first; the passed object
        // itself is changed (content cleared, finish set), so the caller sees these changes.
        logger.info("buildFinishMsg-requestId:{}", imMessageVo.getRequestId());
        imMessageVo.setContent("");
        imMessageVo.setFinish(true);
        AiChatResponseVO ans = new AiChatResponseVO();
        ans.setMessageContent(imMessageVo);
        ans.setStatus(true);
        return ans;

    }

    /**
     * For an SSEPrintWriter the raw text is queued on its blocking iterator without any prefix;
     * other writers get a "data: " frame. Exceptions are only logged, so the caller gets no
     * failure signal.
     */
    public static void writedata(String msg, PrintWriter printWriter) {
        try {
            if (printWriter instanceof SSEPrintWriter) {
                ((SSEPrintWriter)printWriter).getBlockingIterator().put(msg);
            } else {
                // println adds a line separator after "\r\n\r\n", so the frame ends with the blank
                // line that closes an SSE event, and flush sends it at once.
                printWriter.println("data: " + msg + "\r\n\r\n");
                printWriter.flush();
            }
        } catch (Exception exception) {
            logger.error("writedata-error:{}", exception.getMessage(), exception);
        }
    }

    public static void writedata(AiChatResponseVO cmappMessage, PrintWriter printWriter) {
        try {
            // A null messageContent throws a NullPointerException here; the catch below logs it
            // and nothing is written.
            logger.info("writedata-requestId:{}", cmappMessage.getMessageContent().getRequestId());
            String content = filterFields(cmappMessage);
            if (printWriter instanceof SSEPrintWriter) {
                ((SSEPrintWriter)printWriter).getBlockingIterator().put(content);
            } else {
                printWriter.println("data: " + content + "\r\n\r\n");
                printWriter.flush();
            }
        } catch (Exception exception) {
            logger.error("writedata-error:{}", exception.getMessage(), exception);
        }
    }

    /**
     * 过滤字段
     */
    public static String filterFields(AiChatResponseVO cmappMessage) {

        // AiChatMessageVO:AI响应数据内容
        AiChatMessageVO imMessageVo = cmappMessage.getMessageContent();
        // Serializing and reparsing yields a separate JSONObject, so the removals below leave the
        // original message object unchanged; removing a key that is absent does nothing.
        JSONObject content = JSONObject.parseObject(JSONObject.toJSONString(imMessageVo));

        /**
         * 过滤字段
         */
        content.remove("source");
        content.remove("isUserStop");
        content.remove("askOrAnswer");
        content.remove("answerBeginTime");
        content.remove("answerEndTime");
        content.remove("extend");
        content.remove("retry");
        content.remove("thinkFlag");

        content.remove("userStop");
        content.remove("clarifyingNode");
        content.remove("isStop");
        content.remove("error");
        content.remove("aiSessionId");
        content.remove("userName");
        content.remove("authConfig");
        content.remove("finish");
        content.remove("history");
        content.remove("serviceType");
        content.remove("recordHistory");

        // AiChatResponseVO:AI响应数据内容
        JSONObject cmappM = JSONObject.parseObject(JSONObject.toJSONString(cmappMessage));
        cmappM.put("messageContent", content);

        return JSONObject.toJSONString(cmappM);
    }

}
