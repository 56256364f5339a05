/*
 * Expands a multiMsg event, whose data.msgList holds items each with a type and a value, into
 * separate messages on the stream. When config.askUser is true, every item is wrapped as a
 * clarifying-node JSON payload. Otherwise non-text items become HTML or markdown snippets, plain
 * text is sent as it is, and text holding JSON is routed by its bizType to a MultiAbstractHandler
 * singleton. Each item runs in its own try block, so a failing item is logged while the rest still
 * go out, and a <br/> separator follows every item except the last.
 */
package kd.bos.mservice.abi.ai.query.msghandler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.UrlUtil;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.AgentAiMsgBizTypeEnum;
import kd.bos.mservice.abi.ai.query.model.GPTMessageContentTypeEnum;
import kd.bos.mservice.abi.ai.query.msghandler.multihandler.MultiAbstractHandler;

import org.apache.commons.lang.StringEscapeUtils;

public class MultiMsgSSEMsgHandler extends SSEMsgHandler{

    @Override
    public void msgProcessing(AiChatMessageVO imMessageVo, JSONObject msgBody, PrintWriter printWriter,StringBuffer historyMsg) {
        JSONObject message = (JSONObject)msgBody.get("data");
        JSONArray msgList = message.getJSONArray("msgList");
        JSONObject msg;
        JSONObject config = message.getJSONObject("config");
        // The flag is set on the shared message object and is not cleared in this method, so it
        // governs every item in the list.
        if(config != null && Boolean.TRUE.equals(config.getBoolean("askUser"))){
            // 节点当前是追问状态
            imMessageVo.setClarifyingNode(true);
        }
        int i = 0;
        for(Object obj : msgList){
            try {
                msg = (JSONObject) obj;
                // 当前消息是来自追问节点的消息
                if(imMessageVo.isClarifyingNode()){
                    // History keeps the raw value even when the client receives the formatted
                    // snippet.
                    historyMsg.append(msg.getString("value"));
                    String msgData = msg.getString("value");
                    if(!msg.getString("type").equals("text")) {
                         msgData = specialMsgHandler(msg);
                    }
                    imMessageVo.setContentType(GPTMessageContentTypeEnum.JSON.getType());
                    Map<String,Object> msgMap = new HashMap<>();
                    msgMap.put("bizType", AgentAiMsgBizTypeEnum.CLARIFYING_NODE.getType());
                    // allowUserInput is read from the data object, not from the item, so every
                    // item in the list carries the same value.
                    msgMap.put("allowUserInput",message.getBoolean("allowUserInput"));
                    msgMap.put("data",msgData);
                    imMessageVo.setContent(JSONObject.toJSONString(msgMap));
                    AIMsssageHelper.writedata(AIMsssageHelper.buildSuccessMsg(imMessageVo), printWriter);
                    continue;

                }
                // Only the type text falls through to the JSON check below; url, pic and any other
                // type are rendered by specialMsgHandler.
                if(!msg.getString("type").equals("text")) {
                    historyMsg.append(msg.getString("value"));
                    String msgData = specialMsgHandler(msg);
                    imMessageVo.setContent(msgData);
                    AIMsssageHelper.writedata(AIMsssageHelper.buildSuccessMsg(imMessageVo), printWriter);
                    continue;
                }

                if(!isJsonObject(msg.getString("value")) ){
                    // 非json 普通文本消息
                    log.warn("MultiMsgMsgHandler-value-not-json!");
                    historyMsg.append(msg.getString("value"));
                    generalMsgHandler(imMessageVo,printWriter,msg.getString("value"));
                    continue;
                }
                // msg is replaced by the parsed value, so the fallback branch below reads the
                // original item through obj to record raw history.
                msg = JSONObject.parseObject(msg.getString("value"));
                String bizType = msg.getString("bizType");
                log.info("MultiMsgMsgHandler-bizType:{}",bizType);
                AgentAiMsgBizTypeEnum aiMsgBizTypeEnum = AgentAiMsgBizTypeEnum.getAiMsgBizTypeEnum(bizType);
                AIMsssageHelper.buildSuccessMsg(imMessageVo);
                // When no enum matches bizType, the parsed object is serialized again and sent
                // like plain text.
                if(aiMsgBizTypeEnum != null){
                    // bizType 统一在handler中解析
                    Object handler = TypesContainer.getOrRegisterSingletonInstance(aiMsgBizTypeEnum.getHandlerName());
                    if(handler != null){
                        MultiAbstractHandler multiAbstractHandler = (MultiAbstractHandler)handler;
                        multiAbstractHandler.processing(imMessageVo,msg,printWriter,historyMsg);
                    }
                }else {
                    historyMsg.append(((JSONObject) obj).getString("value"));
                    generalMsgHandler(imMessageVo,printWriter,JSONObject.toJSONString(msg));
                }
            }catch (Exception exception){
                log.error("MultiMsg-ERROR:{}",exception.getMessage(),exception);
            }finally {
                // This runs even when the item threw. With three items, i becomes 1 and then 2
                // after the first two items, both below 3, so two separators are sent; after the
                // last item i equals the size and no separator follows.
                i++;
                imMessageVo.setContentType(GPTMessageContentTypeEnum.TEXT.getType());
                if(msgList.size() > 1 && i < msgList.size()){
                    imMessageVo.setContent("<br/>");
                    AIMsssageHelper.writedata(AIMsssageHelper.buildSuccessMsg(imMessageVo), printWriter);
                }
            }
        }
    }

    /**
     * url values become a cosmic-link tag whose iconType and title come from the parameters
     * UrlUtil.urlSplit returns, with each attribute HTML-escaped. pic values become a markdown
     * image, and any other type becomes an iframe. A blank value yields an empty string.
     */
    private String specialMsgHandler(JSONObject msg){
        String msgData = msg.getString("value");
        if(StringUtils.isBlank(msgData)){
            return  "";
        }
        if(msg.getString("type").equals("url")){
            Map<String,String> urlParams = UrlUtil.urlSplit(msgData);
            msgData = String.format("<br/> <cosmic-link iconType=\"%s\" url=\"%s\" title=\"%s\" /> <br/>",
                    StringEscapeUtils.escapeHtml(urlParams.getOrDefault("iconType","")),
                    StringEscapeUtils.escapeHtml(msgData),
                    StringEscapeUtils.escapeHtml(urlParams.getOrDefault("title","")));
        }else if(msg.getString("type").equals("pic")){
            msgData = String.format("<br/> ![image](%s)",msgData) + "<br/>";
        }else {
            msgData = String.format("<br/> <iframe src=\"%s\" /> <br/>",StringEscapeUtils.escapeHtml(msgData));
        }
        return msgData;
    }


    private void generalMsgHandler(AiChatMessageVO imMessageVo, PrintWriter printWriter,String msg ){
        // Null or empty text is dropped, so no blank message is written.
        if(msg == null || msg.length() < 1){
            return;
        }
        imMessageVo.setContent(msg);
        AIMsssageHelper.writedata(AIMsssageHelper.buildSuccessMsg(imMessageVo), printWriter);
    }

    /**
     * The check only tests whether fastjson's parseObject succeeds, and the parsed result is
     * discarded.
     */
    private static boolean isJsonObject(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        } else {
            try {
                JSONObject.parseObject(str);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
