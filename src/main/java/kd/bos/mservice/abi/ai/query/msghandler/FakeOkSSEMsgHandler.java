/*
 * Reports a content-moderation replacement as an error message that carries the event's own
 * description. The error code depends on whether data.code equals gai.llm.message.replace: if it
 * does, the input-sensitive code is used, otherwise the output-sensitive one. When data is empty
 * the description is an empty string.
 */
package kd.bos.mservice.abi.ai.query.msghandler;

import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.AiChatResponseVO;
import kd.bos.mservice.abi.ai.query.model.CBIErrorEnum;

public class FakeOkSSEMsgHandler extends SSEMsgHandler {
    @Override
    public void msgProcessing(AiChatMessageVO imMessageVo, JSONObject msgBody, PrintWriter printWriter, StringBuffer historyMsg) {
        String data = msgBody.getString("data");
        boolean outPutSensitive = this.isOutPutSensitive(data);
        // On the path from ErrorSSEMsgHandler, which delegates only for gai.llm.message.replace,
        // outPutSensitive is true here.
        String errorCode = outPutSensitive ? CBIErrorEnum.CHAT_AGENT_INPUT_SENSITIVE_MSG_ERROR.getErrorCode() : CBIErrorEnum.CHAT_AGENT_OUTPUT_SENSITIVE_MSG_ERROR.getErrorCode();
        AiChatResponseVO cmappMessage = AIMsssageHelper.buildErrorMsg(errorCode, this.getDesc(data), imMessageVo);
        // Unlike ErrorSSEMsgHandler, this handler sets no error flag and adds nothing to history.
        AIMsssageHelper.writedata(cmappMessage, printWriter);
    }

    private String getDesc(String data) {
        if (!StringUtils.isEmpty(data)) {
            JSONObject msgBodyData = JSONObject.parseObject(data);
            return msgBodyData.getString("desc");
        } else {
            return "";
        }
    }

    private boolean isOutPutSensitive(String data) {
        if (!StringUtils.isEmpty(data)) {
            JSONObject msgBodyData = JSONObject.parseObject(data);
            String code = msgBodyData.getString("code");
            if ("gai.llm.message.replace".equals(code)) {
                return true;
            }
        }

        return false;
    }
}
