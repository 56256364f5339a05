/*
 * Tells the client that a search has begun by writing one JSON message that holds the search-start
 * bizType and the "data" string from bizData. The history buffer is left unchanged.
 */
package kd.bos.mservice.abi.ai.query.msghandler.multihandler;

import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.AgentAiMsgBizTypeEnum;
import kd.bos.mservice.abi.ai.query.model.AiChatResponseVO;

public class SearchStartHandler extends MultiAbstractHandler {

    @Override
    public void processing(AiChatMessageVO imMessageVo,  JSONObject bizData, PrintWriter printWriter, StringBuffer historyMsg) {
        imMessageVo.setContentType("json");
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("bizType", AgentAiMsgBizTypeEnum.SEARCH_START.getType());
        // Under fastjson's default settings a null map value is omitted, so a missing "data"
        // yields a message that carries only bizType.
        msgMap.put("data",
                bizData.getString("data"));
        String msg = JSONObject.toJSONString(msgMap);
        imMessageVo.setContent(msg);
        AiChatResponseVO cmappMessage = AIMsssageHelper.buildSuccessMsg(imMessageVo);
        AIMsssageHelper.writedata(cmappMessage, printWriter);
    } // end processing
}
