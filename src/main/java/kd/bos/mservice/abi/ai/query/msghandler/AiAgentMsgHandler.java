/*
 * Routes one streamed agent event to a per-type handler: msgProcessing parses the JSON payload,
 * takes the first entry of actionList, drops control-only types, and resolves a singleton
 * SSEMsgHandler whose class name is built from the event type. Before dispatch it closes any open
 * think section, so </think> is written and recorded in history ahead of the first non-think
 * output. On any failure it writes a service-error message and marks the message finished.
 */
package kd.bos.mservice.abi.ai.query.msghandler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.TypesContainer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.AiChatResponseVO;
import kd.bos.mservice.abi.ai.query.model.CBIErrorEnum;
import kd.bos.mservice.abi.ai.query.model.GPTMessageContentTypeEnum;

import org.apache.commons.lang.SerializationUtils;

public abstract class AiAgentMsgHandler {
    private static final Log log = LogFactory.getLog(AiAgentMsgHandler.class);

    /**
     * Event types in this list produce no output: msgProcessing returns before any handler lookup
     * or think closing.
     */
    private static final List<String> filters =  Arrays.stream("streamDone,stopStream,identifySkill,chatBottom,waiting,runStepChat,endOutput".split(",")).collect(Collectors.toList());

    public static void msgProcessing(AiChatMessageVO imMessageVo,String msg,PrintWriter printWriter,StringBuffer historyMsg) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(msg);
            JSONArray jsonArray = jsonObject.getJSONArray("actionList");
            JSONObject msgBody = (JSONObject)jsonArray.get(0);
            String msgType = msgBody.getString("type");
            if(filters.contains(msgType)){
                return;
            }
            String packageName = "kd.bos.mservice.abi.ai.query.msghandler.";
            // Type think_chat becomes Think_chatSSEMsgHandler and multiMsg becomes
            // MultiMsgSSEMsgHandler. Only the first letter changes, so the rest of the type must
            // match the class name exactly.
            String className = firstLetterToUpperCase(msgType)+"SSEMsgHandler";
            String handlerName = packageName+ className;
            log.info("requestId:{}-handler:{}",imMessageVo.getRequestId(),handlerName);
            if(imMessageVo.getThinkFlag()&&!className.equals("Think_chatSSEMsgHandler")){
                sendThinkFinish(imMessageVo,printWriter,historyMsg);
            }
            Object handler = TypesContainer.getOrRegisterSingletonInstance(handlerName);
            SSEMsgHandler aiSSEMsgHandler = (SSEMsgHandler)handler;
            // Content type is reset to text before every dispatch, and handlers that emit JSON
            // switch it themselves.
            imMessageVo.setContentType(GPTMessageContentTypeEnum.TEXT.getType());
            aiSSEMsgHandler.msgProcessing(imMessageVo,msgBody,printWriter,historyMsg);
        }catch (Exception exception){
            log.error("aiMsgHandler-error:{}",exception.getMessage(),exception);
            AiChatResponseVO cmappMessage = AIMsssageHelper.buildErrorMsg(CBIErrorEnum.SERVICE_ERROR,imMessageVo);
            AIMsssageHelper.writedata(cmappMessage,printWriter);
            imMessageVo.setFinish(true);
        }

    }

    private static void sendThinkFinish(AiChatMessageVO imMessageVo,PrintWriter printWriter,StringBuffer historyMsg){
        // The clone lets the closing tag go out without overwriting the content of the shared
        // message. Clearing the flag afterwards means the tag is emitted once per think section.
        AiChatMessageVO copyImMsg = (AiChatMessageVO)SerializationUtils.clone(imMessageVo);
        copyImMsg.setContent("</think>");
        AiChatResponseVO cmappMessage = AIMsssageHelper.buildSuccessMsg(copyImMsg);
        AIMsssageHelper.writedata(cmappMessage,printWriter);
        historyMsg.append("</think>");
        imMessageVo.setThinkFlag(false);
    }


    private static String firstLetterToUpperCase(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

}
