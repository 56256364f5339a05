package kd.bos.mservice.abi.dashboard;

/**
 * 邮件推送仪表板的编辑请求处理类（/abi/editEmailPushDsb.do）
 */
public class EmailPushDsbEditService {
}
