package kd.bos.mservice.abi.workbench.service;

/**
 * 工作台请求处理类（/abi/workbench.do）
 */
public class WorkbenchService {
}
