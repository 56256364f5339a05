package kd.bos.mservice.abi.stat.domain;

/**
 * 轻分析系统统计领域类
 */
public class QingAnalysisStatisticsDomain {
}
