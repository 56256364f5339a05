package kd.bos.mservice.abi.ai.harness;

import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.common.sse.ABISSEIterator;
import kd.bos.mservice.abi.ai.common.sse.AbstractABISSEService;
import kd.bos.mservice.abi.ai.common.sse.SSEPrintWriter;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.CBIErrorEnum;

/**
 * 智能体对话（ABI_CHAT）SSE 服务。
 * <p>
 * 智能体服务尚未接入：每次请求回复一个接口不通的错误帧和结束帧，并结束迭代器。
 */
public class OpenCodeChatSSEService extends AbstractABISSEService {

    private static final Log log = LogFactory.getLog(OpenCodeChatSSEService.class);

    @Override
    protected void run(String params, ABISSEIterator iterator) {
        SseObservation obs = SseObservation.NOOP;
        AiChatMessageVO aiChatMessageVo = new AiChatMessageVO();
        SSEPrintWriter printWriter = new SSEPrintWriter(iterator);
        try {
            JSONObject paramsObj = JSONObject.parseObject(params);
            obs = SseObservation.create(paramsObj);
            obs.markRequestIn();
            if (paramsObj != null) {
                aiChatMessageVo = paramsObj.toJavaObject(AiChatMessageVO.class);
            }
            obs.markParseDone();

            aiChatMessageVo.setContent(CBIErrorEnum.CHAT_INTERFACE_ERROR.getMessage());
            aiChatMessageVo.setError(true);
            AIMsssageHelper.writedata(
                    AIMsssageHelper.buildErrorMsg(CBIErrorEnum.CHAT_INTERFACE_ERROR, aiChatMessageVo), printWriter);
            obs.markException(new IllegalStateException("agent chat is not connected"));
        } catch (Exception e) {
            log.error("OpenCodeChatSSEService-error:", e);
            obs.markException(e);
        } finally {
            AIMsssageHelper.writedata(AIMsssageHelper.buildFinishMsg(aiChatMessageVo), printWriter);
            obs.markFinish();
            obs.markCloseDone();
            obs.emit();
            iterator.finish();
        }
    }
}
