/*
 * Turns an agent error event into a client-facing error message. The code inside the event's data
 * picks a CBIErrorEnum: the listed agent codes map one to one, -201 becomes a session error, the
 * two aicc codes become a request-limit error, and any other code gets the generic callback error.
 * The content-replacement code is not treated as an error here but is handed to
 * FakeOkSSEMsgHandler.
 */
package kd.bos.mservice.abi.ai.query.msghandler;

import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.TypesContainer;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.AiChatResponseVO;
import kd.bos.mservice.abi.ai.query.model.CBIErrorEnum;

public class ErrorSSEMsgHandler extends SSEMsgHandler{

    @Override
    public void msgProcessing(AiChatMessageVO imMessageVo, JSONObject msgBody, PrintWriter printWriter, StringBuffer historyMsg) {
        // data is read as a string and parsed again, so this works whether the field holds a
        // nested object or JSON text.
        JSONObject msgBodyData = JSONObject.parseObject(msgBody.getString("data"));
        String code = msgBodyData.getString("code");
        // This branch returns early, so the error flag is not set for the replacement code.
        if("gai.llm.message.replace".equals(code)){
            SSEMsgHandler fakeOkMsgHandler = (SSEMsgHandler)TypesContainer.getOrRegisterSingletonInstance("kd.bos.mservice.abi.ai.query.msghandler.FakeOkSSEMsgHandler");
            fakeOkMsgHandler.msgProcessing(imMessageVo,msgBody,printWriter,historyMsg);
            return;
        }
        CBIErrorEnum cmappErrorEnum =  CBIErrorEnum.CHAT_AGENT_CALL_BACK_ERROR;
        if(aiAgentErrors.contains(code)){
            cmappErrorEnum = aiAgentError(code);
        } else if("-201".equals(code)){
            log.warn("session:{} -timeout  !",imMessageVo.getRequestId());
            cmappErrorEnum = CBIErrorEnum.CHAT_SESSION_ERROR;
        }else if("aicc.100022".equals(code) || "aicc.100023".equals(code)){
            log.error("busy-result:{} -timeout  !",imMessageVo.getRequestId());
            cmappErrorEnum = CBIErrorEnum.CHAT_REQUEST_LIMIT_ERROR;
        }
        // error process
        AiChatResponseVO cmappMessage = AIMsssageHelper.buildErrorMsg(cmappErrorEnum,imMessageVo);
        AIMsssageHelper.writedata(cmappMessage,printWriter);
        // The message is marked as failed only after the error has been written.
        imMessageVo.setError(true);
    }

    /**
     * Codes listed here are resolved by aiAgentError, and each one has its own case in the switch.
     */
    private static final List<String> aiAgentErrors =  Arrays.stream("gai.engine.001114,gai.engine.001115,gai.engine.001116,gai.engine.001117,gai.engine.001118".split(",")).collect(Collectors.toList());
    private CBIErrorEnum aiAgentError(String errorCode){
        switch (errorCode){
            case "gai.engine.001114":
                return CBIErrorEnum.CHAT_ASSISTANT_NOT_ERROR;
            case "gai.engine.001115":
                return CBIErrorEnum.CHAT_ASSISTANT_FORBIDDEN_ERROR;
            case "gai.engine.001116":
                return CBIErrorEnum.CHAT_ASSISTANT_NO_AUTH_ERROR;
            case "gai.engine.001117":
                return CBIErrorEnum.CHAT_ASSISTANT_NO_ACCESS_ERROR;
            case "gai.engine.001118":
                return CBIErrorEnum.CHAT_ASSISTANT_ERROR;
            default:
                return CBIErrorEnum.CHAT_ASSISTANT_ERROR;
        }
    }
}
