package kd.bos.mservice.abi.publish.selectpublish;

/**
 * 组件推送请求处理类（/abi/selectPublish.do）
 */
public class SelectPublishService {
}
