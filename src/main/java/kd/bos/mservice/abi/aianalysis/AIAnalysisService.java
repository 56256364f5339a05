package kd.bos.mservice.abi.aianalysis;

/**
 * AI分析请求处理类（/abi/AIAnalysis.do）
 */
public class AIAnalysisService {
}
