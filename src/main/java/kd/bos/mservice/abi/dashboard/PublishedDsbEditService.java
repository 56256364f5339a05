package kd.bos.mservice.abi.dashboard;

/**
 * 已发布仪表板的编辑请求处理类（/abi/editPublishedDsb.do）
 */
public class PublishedDsbEditService {
}
