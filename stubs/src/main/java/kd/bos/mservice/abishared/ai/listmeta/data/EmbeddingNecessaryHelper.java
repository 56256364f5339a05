// Stand-in for the shared module's hook deciding whether list metadata needs embedding.
package kd.bos.mservice.abishared.ai.listmeta.data;

public final class EmbeddingNecessaryHelper {

    public interface IEmbeddingNecessaryJudge {
    }

    private static volatile IEmbeddingNecessaryJudge impl;

    private EmbeddingNecessaryHelper() {
    }

    public static void setImpl(IEmbeddingNecessaryJudge judge) {
        impl = judge;
    }
}
