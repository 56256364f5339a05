/*
 * Wraps the "data" string of bizData in a JSON message tagged with the search-end-show bizType and
 * writes it to the client. Nothing is appended to the history buffer.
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

public class SearchEndShowHandler extends MultiAbstractHandler {
	@Override
	public void processing(AiChatMessageVO imMessageVo, JSONObject bizData, PrintWriter printWriter, StringBuffer historyMsg) {
		imMessageVo.setContentType("json");
		Map<String, Object> msgMap = new HashMap<>();
		msgMap.put("bizType", AgentAiMsgBizTypeEnum.SEARCH_END_SHOW.getType());
		// The value is forwarded as text even when it holds JSON, so the client receives it as an
		// escaped string rather than a nested object.
		msgMap.put("data", bizData.getString("data"));
		String msg = JSONObject.toJSONString(msgMap);
		imMessageVo.setContent(msg);
		AiChatResponseVO cmappMessage = AIMsssageHelper.buildSuccessMsg(imMessageVo);
		AIMsssageHelper.writedata(cmappMessage, printWriter);
	} //end processing
}
