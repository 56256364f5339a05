/*
 * Forwards a ready-made text answer from the "content" field to the client and appends it to the
 * history. A missing or empty content produces neither output nor history.
 */
package kd.bos.mservice.abi.ai.query.msghandler.multihandler;

import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;

public class RejectAnswerHandler extends MultiAbstractHandler {

    @Override
    public void processing(AiChatMessageVO imMessageVo, JSONObject bizData, PrintWriter printWriter, StringBuffer historyMsg) {
        log.info("RejectAnswerHandler-imMessageVo:{}",imMessageVo);
        String content = bizData.getString("content");
        if (StringUtils.isNotEmpty(content)) {
            // The content type is left as the incoming message had it, unlike the handlers that
            // force JSON.
            imMessageVo.setContent(content);
            AIMsssageHelper.writedata(AIMsssageHelper.buildSuccessMsg(imMessageVo), printWriter);
            historyMsg.append(content);
        }

    } // end processing
}
