/*
 * Ends the stream by writing the finish message built from the shared message. The event body is
 * not read, and content and history are left unchanged.
 */
package kd.bos.mservice.abi.ai.query.msghandler;

import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;

import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.AiChatResponseVO;

public class WaitingDoneSSEMsgHandler extends SSEMsgHandler{

    @Override
    public void msgProcessing(AiChatMessageVO imMessageVo, JSONObject msgBody, PrintWriter printWriter,StringBuffer historyMsg) {
        //finish
        AiChatResponseVO cmappMessage = AIMsssageHelper.buildFinishMsg(imMessageVo);
        AIMsssageHelper.writedata(cmappMessage, printWriter);
    }
}
