package kd.bos.mservice.abi.ai.query.sse;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.common.sse.ABISSEIterator;
import kd.bos.mservice.abi.ai.common.sse.AbstractABISSEService;
import kd.bos.mservice.abi.ai.common.sse.SSEPrintWriter;
import kd.bos.mservice.abi.ai.query.service.FlowQueryChatService;

public class QueryFlowEngineSSEService extends AbstractABISSEService {

	private static final Log logger = LogFactory.getLog(QueryFlowEngineSSEService.class);
	private static final String BASE64_TAG = "&#base64#&";

	@Override
	protected void run(String Params, ABISSEIterator iterator) {
		logger.info("sse-flow-query-params:{}", Params);
		try {
			this.chat(Params, iterator);
		} catch (Exception e) {
			logger.error("QueryFlowEngineSSEService-error:", e);
			this.error(Params, iterator, e);
		}
	}

	/**
	 * Any exception from parsing or from the chat service is logged and reported to the client, and
	 * the iterator is always finished in the finally block.
	 */
	private void chat(String params, ABISSEIterator iterator) {
		try {
			SSEPrintWriter printWriter = new SSEPrintWriter(iterator);
			FlowQueryChatService chatService = new FlowQueryChatService();

			AiChatMessageVO aiChatMessageVo = JSONObject.parseObject(params, AiChatMessageVO.class);
			// Content is decoded before the chat service sees it. A null extend map is replaced so
			// the service always gets a non-null map.
			aiChatMessageVo.setContent(this.decodeBase64Content(aiChatMessageVo.getContent()));

			if (aiChatMessageVo.getExtend() == null) {
				aiChatMessageVo.setExtend(new HashMap<>());
			}

			chatService.chat(aiChatMessageVo, printWriter);
		} catch (Exception e) {
			logger.error("chat-error:", e);
			this.error(params, iterator, e);
		} finally {
			iterator.finish();
		}
	}

	/**
	 * 对带 BASE64 标记的消息内容进行解码，并去掉换行符；
	 * 若内容不是合法 Base64，则不解码直接使用。
	 */
	private String decodeBase64Content(String content) {
		if (content != null && !content.isEmpty()) {
			boolean tagged = content.startsWith(BASE64_TAG);
			if (tagged) {
				// replace removes every occurrence of the tag, not only the leading one.
				content = content.replace(BASE64_TAG, "");
			}

			try {
				// Only content the client tagged is decoded, so untagged plain text stays as it is.
				// The decoded bytes are UTF-8 text.
				content = tagged ? new String(Base64.getDecoder().decode(content.getBytes()), StandardCharsets.UTF_8) : content;
			} catch (IllegalArgumentException e) {
				// 非合法 Base64，原样使用
			}

			// Only line feeds are removed. Carriage returns stay.
			return content.replaceAll("\\n", "");
		} else {
			return content;
		}
	}

	/**
	 * The error code and message are appended to the raw request params, then the stream is
	 * finished.
	 */
	private void error(String msg, ABISSEIterator iterator, Exception e) {
		if (e instanceof KDBizException) {
			iterator.put(msg + ((KDBizException) e).getErrorCode().getCode()
					+ ((KDBizException) e).getErrorCode().getMessage());
		} else {
			iterator.put(msg + "100004系统异常");
		}

		iterator.finish();
	}
}
