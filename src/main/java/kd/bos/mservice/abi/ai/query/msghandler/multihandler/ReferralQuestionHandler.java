/*
 * Turns a delimited string of suggested follow-up questions into one JSON message and writes it to
 * the client. processing reads the "data" string and passes it to getReferralQuestion, which
 * splits it, drops blank entries, attaches the assistant id to each question and wraps the list
 * with the referral bizType. Nothing is appended to the history buffer.
 */
package kd.bos.mservice.abi.ai.query.msghandler.multihandler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.AgentAiMsgBizTypeEnum;
import kd.bos.mservice.abi.ai.query.model.AiChatResponseVO;
import kd.bos.mservice.abi.ai.query.model.SeparatorEnum;

public class ReferralQuestionHandler extends MultiAbstractHandler {

    @Override
    public void processing(AiChatMessageVO imMessageVo, JSONObject bizData, PrintWriter printWriter, StringBuffer historyMsg) {
        log.info("ReferralQuestionHandler-requestId:{}",imMessageVo.getRequestId());
        String data = bizData.getString("data");
        // Nothing is written when "data" is missing or empty; the list argument is passed as null,
        // so only the string path of getReferralQuestion is used here.
        if (StringUtils.isNotEmpty(data)) {
            imMessageVo.setContentType("json");
            String msg = getReferralQuestion(data,null,imMessageVo);
            imMessageVo.setContent(msg);
            AiChatResponseVO cmappMessage = AIMsssageHelper.buildSuccessMsg(imMessageVo);
            AIMsssageHelper.writedata(cmappMessage, printWriter);
        }
    } // end processing

    protected String getReferralQuestion(String questionStr,JSONArray questionList,AiChatMessageVO imMessageVo){
        try {
            JSONArray questions = null;
            if (StringUtils.isNotBlank(questionStr)) {
                // The QA separator takes precedence, and the text is split on commas only when
                // that separator is absent; e.g. "Sales by month?,Top customers, " gives three
                // pieces, and the blank last one is dropped by the filter below. String.split
                // treats the separator as a regular expression.
                questions  = new JSONArray(questionStr.contains(SeparatorEnum.QA.getSeparator())?
                        Arrays.stream(questionStr.split(SeparatorEnum.QA.getSeparator())).collect(Collectors.toList()) :
                        Arrays.stream(questionStr.split(",")).collect(Collectors.toList()));
            }else {
                // The list is used only when the string is blank; if both are empty, questions
                // stays null, the stream call throws, and the catch makes the method return an
                // empty string.
                questions = questionList;
            }
            List<Object> result = questions.stream().filter(o -> StringUtils.isNotBlank(o.toString())).collect(Collectors.toList());
            List question = result.stream().map(o -> {
                Map<String, Object> map = new HashMap<>();
                map.put("question", o);
                map.put("sAssistantId",imMessageVo.getAssistantId());
                return map;
            }).collect(Collectors.toList());
            // Final shape:
            // {"questions":[{"question":text,"sAssistantId":id},...],"bizType":referral type}.
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("questions",question);
            resultMap.put("bizType", AgentAiMsgBizTypeEnum.REFERRAL_QUESTION.getType());
            return JSONObject.toJSONString(resultMap);
        }catch (Exception exception){
            log.error("getReferralQuestion-error:{}",exception.getMessage(),exception);
        }
        return "";
    } //end getReferralQuestion

}
