package kd.bos.mservice.abi.dashboard;

/**
 * 门户推送仪表板的编辑请求处理类（/abi/editLappPushDsb.do）
 */
public class LappPushDsbEditService {
}
