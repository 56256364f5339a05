/*
 * Base type for the multi-step message handlers: each subclass turns one bizData payload into
 * output on the shared PrintWriter and may append to the history buffer.
 */
package kd.bos.mservice.abi.ai.query.msghandler.multihandler;

import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;

public abstract class MultiAbstractHandler {

	/**
	 * Named after the runtime subclass, so log lines show which handler wrote them.
	 */
	protected final Log log = LogFactory.getLog(this.getClass().getName());

	public abstract void processing(AiChatMessageVO imMessageVo, JSONObject bizData, PrintWriter printWriter, StringBuffer historyMsg);
}
