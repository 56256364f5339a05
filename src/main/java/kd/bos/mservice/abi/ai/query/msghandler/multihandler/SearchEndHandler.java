/*
 * Reports search results to the client in two messages. getSearchContent groups the "data" items
 * by display name. processing keeps the first item of each group whose url starts with http or
 * https, then writes a count message followed by the result list sorted by "index". Both writes
 * reuse the one response built from imMessageVo, and the content is replaced between them. The
 * history buffer is not touched.
 */
package kd.bos.mservice.abi.ai.query.msghandler.multihandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.AgentAiMsgBizTypeEnum;
import kd.bos.mservice.abi.ai.query.model.AiChatResponseVO;

public class SearchEndHandler extends MultiAbstractHandler {

	// 以http或https开头
	private static final String URL_PATTERN = "^https?";
	private static final Pattern pattern = Pattern.compile(URL_PATTERN);

	@Override
	public void processing(AiChatMessageVO imMessageVo,  JSONObject bizData, PrintWriter printWriter, StringBuffer historyMsg) {

		log.info("SearchEndHandler callBack info:{} imMsgCallbackVo :{}", bizData.toJSONString());
		Map<String, List<Object>> result = getSearchContent(bizData,imMessageVo.getAssistantId());
		if (result.isEmpty()) {
			return;
		}
		List<JSONObject> searchEnd = new ArrayList<>();
		result.forEach((s, objects) -> {
			try {
				// Only the first item of each display-name group is kept, so several entries with
				// the same display name, such as parts of one file, yield a single result.
				JSONObject obj = (JSONObject) objects.get(0);
				String url = obj.getString("url");
				if (isValidURL(url)) {
					searchEnd.add(obj);
				}
			} catch (Exception e) {
				log.error("SearchEndHandler 获取url error:{}", e.getMessage(),e);
			}
		});
		AiChatResponseVO cmappMessage = AIMsssageHelper.buildSuccessMsg(imMessageVo);
		imMessageVo.setContentType("json");
		Map<String, Object> msgMap = new HashMap<>();
		msgMap.put("count",searchEnd.size());
		msgMap.put("bizType", AgentAiMsgBizTypeEnum.SEARCH_In.getType());
		String msgContent = JSONObject.toJSONString(msgMap);
		imMessageVo.setContent(msgContent);
		AIMsssageHelper.writedata(cmappMessage, printWriter);

		//搜索结果展示
		//排序
		searchEnd.sort(Comparator.comparing(item ->
				Optional.ofNullable(item.getInteger("index"))
						.orElse(0)
		));
		log.info("SearchEndHandler searchEnd:{}", JSONObject.toJSONString(searchEnd));
		msgMap = new HashMap<>();
		msgMap.put("contentList",searchEnd);
		msgMap.put("bizType", AgentAiMsgBizTypeEnum.SEARCH_END.getType());
		msgContent = JSONObject.toJSONString(msgMap);
		imMessageVo.setContent(msgContent);
		AIMsssageHelper.writedata(cmappMessage, printWriter);


	} //end processing

	/**
	 * 校验是否为有效的URL
	 * @param url 待校验的URL字符串
	 * @return 如果是有效URL返回true，否则返回false
	 */
	public static boolean isValidURL(String url) {
		if (url == null) {
			return false;
		}
		// 使用预编译的正则表达式进行匹配
		Matcher matcher = pattern.matcher(url);
		return matcher.find();
	}

	/**
	 * 支持搜索文件类型识别，并且按显示名分组
	 */
	public Map<String, List<Object>> getSearchContent(JSONObject jsonObject,String assistantId) {

		Map<String, List<Object>> result = new HashMap<>();
		// "data" must be present: if the array is missing, the forEach call throws outside the
		// per-item catch.
		JSONArray data = jsonObject.getJSONArray("data");
		data.forEach(o -> {
			try {
				JSONObject obj = JSONObject.parseObject(JSON.toJSONString(o));
				String title = obj.getString("title");
				String showName ="";
				// RAG titles are split at the last dot, e.g. "budget.v2.xlsx" gives display name
				// "budget.v2" and fileType "xlsx". A title without a dot makes substring throw, so
				// that item is logged and skipped.
				if ("RAG".equals(obj.getString("searchType"))) {
					showName = title.substring(0,title.lastIndexOf("."));
					obj.put("fileType",title.substring(title.lastIndexOf(".")+1));
				}else {
					showName =title;
				}
				List<Object> jsonObjects = result.get(showName);
				if (jsonObjects == null) {
					jsonObjects =new ArrayList<>();
				}
				jsonObjects.add(obj);
				result.put(showName,jsonObjects);
			}catch (Exception exception){
				log.error("get search file type error:{}", exception.getMessage(),exception);
			}
		});
		return result;
	}
} //end class SearchEndHandler
