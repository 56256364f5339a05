package kd.bos.mservice.abi.stat.domain;

/**
 * 分析系统统计领域类
 */
public class QingAnalysisStatisticsDomain {
}
