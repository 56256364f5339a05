package kd.bos.mservice.abi.dashboard;

/**
 * 仪表板请求处理类（/abi/dashboard.do）
 */
public class DashboardService {
}
