package kd.bos.mservice.abi.common.behavior;

/**
 * 行为上下文加载请求处理类（/abi/loadBehaviorContext.do）
 */
public class BehaviorService {
}
