/*
 * Sends the whole business payload to the client as one JSON message and records it in the
 * conversation history. No field is read or checked, so whatever bizData holds is passed through
 * unchanged.
 */
package kd.bos.mservice.abi.ai.query.msghandler.multihandler;

import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;

import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.AiChatResponseVO;
import kd.bos.mservice.abi.ai.query.model.GPTMessageContentTypeEnum;

/**
 *澄清节点，将业务数据以JSON消息输出
 */
public class ClarifyingNodeHandler extends MultiAbstractHandler {

    @Override
    public void processing(AiChatMessageVO imMessageVo, JSONObject bizData, PrintWriter printWriter, StringBuffer historyMsg) {
        imMessageVo.setContentType(GPTMessageContentTypeEnum.JSON.getType());
        // The content is the serialized bizData itself, not wrapped in a bizType envelope as the
        // search handlers do; the history line below appends the same object, whose toString gives
        // the same JSON text.
        imMessageVo.setContent(JSONObject.toJSONString(bizData));
        AiChatResponseVO cmappMessage = AIMsssageHelper.buildSuccessMsg(imMessageVo);
        AIMsssageHelper.writedata(cmappMessage, printWriter);
        historyMsg.append(bizData);
    }
} //end class ClarifyingNodeHandler
