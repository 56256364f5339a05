package kd.bos.mservice.abi.aiassistant.domain;

import kd.bos.mservice.abishared.ai.listmeta.data.EmbeddingNecessaryHelper;

/**
 * 嵌入式AI：判断列表元数据是否需要嵌入
 */
public class EmbeddingNecessaryJudge implements EmbeddingNecessaryHelper.IEmbeddingNecessaryJudge {
}
