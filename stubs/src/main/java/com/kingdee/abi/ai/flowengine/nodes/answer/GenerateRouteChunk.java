// Stand-in for the host workflow engine's answer chunk: a piece of an answer template, literal text or a variable reference.
package com.kingdee.abi.ai.flowengine.nodes.answer;

import java.util.List;

public class GenerateRouteChunk {

    public enum ChunkType {
        TEXT, VAR
    }

    private final ChunkType type;
    private final String text;
    private final List<String> valueSelector;

    private GenerateRouteChunk(ChunkType type, String text, List<String> valueSelector) {
        this.type = type;
        this.text = text;
        this.valueSelector = valueSelector;
    }

    public static GenerateRouteChunk text(String text) {
        return new GenerateRouteChunk(ChunkType.TEXT, text, null);
    }

    public static GenerateRouteChunk var(List<String> valueSelector) {
        return new GenerateRouteChunk(ChunkType.VAR, null, valueSelector);
    }

    public ChunkType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public List<String> getValueSelector() {
        return valueSelector;
    }
}
