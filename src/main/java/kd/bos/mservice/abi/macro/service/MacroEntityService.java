package kd.bos.mservice.abi.macro.service;

/**
 * 实体宏变量请求处理类（/abi/macroEntity.do）
 */
public class MacroEntityService {
}
