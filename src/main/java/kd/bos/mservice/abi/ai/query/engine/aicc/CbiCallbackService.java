/*
 * Receives a batch of callback messages, each given as a map of string fields.
 */
package kd.bos.mservice.abi.ai.query.engine.aicc;

import java.util.List;
import java.util.Map;

/**
 * 指定大模型平台通知数据
 */
public interface CbiCallbackService{

    void llmCallback(List<Map<String, String>> content);
}
