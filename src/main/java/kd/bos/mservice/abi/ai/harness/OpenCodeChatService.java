package kd.bos.mservice.abi.ai.harness;

/**
 * 智能体对话的 Web 服务（/abi/aiChat.do）。
 */
public class OpenCodeChatService {
}
