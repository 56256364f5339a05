/*
 * Streams reasoning text: the first chunk of a think section sets the think flag and is prefixed
 * with <think>, later chunks go out unchanged, and every chunk is appended to history as it was
 * sent. AiAgentMsgHandler writes the matching closing tag when a different event type arrives.
 */
package kd.bos.mservice.abi.ai.query.msghandler;

import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;

import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.AiChatResponseVO;

public class Think_chatSSEMsgHandler extends SSEMsgHandler{

    @Override
    public void msgProcessing(AiChatMessageVO imMessageVo,  JSONObject msgBody, PrintWriter printWriter,StringBuffer historyMsg) {
        JSONObject message = (JSONObject) msgBody.get("data");
        imMessageVo.setContent(message.getString("message"));
        if(!imMessageVo.getThinkFlag()){
            imMessageVo.setThinkFlag(true);
            imMessageVo.setContent("<think> " + message.getString("message"));
        }
        AiChatResponseVO cmappMessage = AIMsssageHelper.buildSuccessMsg(imMessageVo);
        AIMsssageHelper.writedata(cmappMessage, printWriter);
        historyMsg.append(imMessageVo.getContent());
    }
}
