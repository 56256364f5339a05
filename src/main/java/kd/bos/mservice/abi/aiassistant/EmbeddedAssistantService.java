package kd.bos.mservice.abi.aiassistant;

/**
 * 嵌入式助手请求处理类（/abi/embeddedAssistant.do）
 */
public class EmbeddedAssistantService {
}
