/*
 * Base type for the per-event stream handlers: each subclass turns one parsed event body into
 * writes on the shared message, the response writer and the history buffer.
 */
package kd.bos.mservice.abi.ai.query.msghandler;

import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;

public abstract class SSEMsgHandler {
    protected final Log log = LogFactory.getLog(this.getClass().getName());
    public static final String cosmic_action = "<cosmic-action type=\"%s\" actionId=\"%s\"> %s</cosmic-action>";

    public abstract void msgProcessing(AiChatMessageVO imMessageVo, JSONObject msgBody, PrintWriter printWriter,StringBuffer historyMsg);
}
