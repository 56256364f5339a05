/*
 * Handles plain chat events: the text at data.message becomes the content of the shared message,
 * is written to the client as a success message and is appended to the running history.
 */
package kd.bos.mservice.abi.ai.query.msghandler;

import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;

import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.AiChatResponseVO;

public class ChatSSEMsgHandler extends SSEMsgHandler{

    @Override
    public void msgProcessing(AiChatMessageVO imMessageVo, JSONObject msgBody, PrintWriter printWriter,StringBuffer historyMsg) {
        JSONObject message = (JSONObject) msgBody.get("data");
        imMessageVo.setContent(message.getString("message"));
        AiChatResponseVO cmappMessage = AIMsssageHelper.buildSuccessMsg(imMessageVo);
        AIMsssageHelper.writedata(cmappMessage, printWriter);
        historyMsg.append(imMessageVo.getContent());
    }
}
