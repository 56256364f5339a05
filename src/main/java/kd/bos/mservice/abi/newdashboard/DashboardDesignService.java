package kd.bos.mservice.abi.newdashboard;

/**
 * 仪表板设计请求处理类（/abi/abiDashboard.do）
 */
public class DashboardDesignService {
}
