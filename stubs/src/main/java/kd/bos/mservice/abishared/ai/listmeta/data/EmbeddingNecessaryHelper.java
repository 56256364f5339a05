// Stand-in for the host platform's embedding-necessity helper: holds the judge implementation.
package kd.bos.mservice.abishared.ai.listmeta.data;

public class EmbeddingNecessaryHelper {

    public interface IEmbeddingNecessaryJudge {
    }

    private static volatile IEmbeddingNecessaryJudge current;

    public static void setImpl(IEmbeddingNecessaryJudge impl) {
        current = impl;
    }
}
