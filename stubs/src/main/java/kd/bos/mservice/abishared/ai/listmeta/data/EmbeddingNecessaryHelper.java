// Stand-in for the host platform's embedding-necessity helper: holds the judge implementation.
package kd.bos.mservice.abishared.ai.listmeta.data;

public class EmbeddingNecessaryHelper {

    private static volatile Object current;

    public static void setImpl(Object impl) {
        current = impl;
    }
}
