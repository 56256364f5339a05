// Stand-in for the host workflow engine's answer routing: which answer chunks an LLM node streams itself.
package com.kingdee.abi.ai.flowengine.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import com.kingdee.abi.ai.flowengine.nodes.answer.GenerateRouteChunk;
import com.kingdee.abi.ai.flowengine.variable.VariableTemplateParser;

public class LlmAnswerGenerateRouteHelp {

    private static final String LLM_TEXT = "text";

    /** LLM node id to one route per answer node that shows its text: the answer's chunks up to that text. */
    private final Map<String, List<List<GenerateRouteChunk>>> llmGenerateRouteMap = new HashMap<>();
    private final Map<String, List<GenerateRouteChunk>> answerChunks = new HashMap<>();
    private final Map<String, Integer> streamedChunkIndex = new HashMap<>();
    private final Map<String, String> streamingLlmNodeId = new HashMap<>();

    /**
     * For each answer node, the first reference to an LLM node's text makes the chunks up to it a
     * route of that LLM node.
     */
    LlmAnswerGenerateRouteHelp(Map<String, String> nodeTypes, Map<String, String> answerTemplates) {
        for (Map.Entry<String, String> answer : answerTemplates.entrySet()) {
            List<GenerateRouteChunk> chunks = toChunks(answer.getValue());
            answerChunks.put(answer.getKey(), chunks);
            for (int i = 0; i < chunks.size(); i++) {
                GenerateRouteChunk chunk = chunks.get(i);
                if (chunk.getType() != GenerateRouteChunk.ChunkType.VAR || chunk.getValueSelector().size() != 2) {
                    continue;
                }
                String sourceId = chunk.getValueSelector().get(0);
                if ("llm".equals(nodeTypes.get(sourceId)) && LLM_TEXT.equals(chunk.getValueSelector().get(1))) {
                    llmGenerateRouteMap.computeIfAbsent(sourceId, id -> new ArrayList<>())
                            .add(new ArrayList<>(chunks.subList(0, i + 1)));
                    streamedChunkIndex.put(answer.getKey(), i);
                    streamingLlmNodeId.put(answer.getKey(), sourceId);
                    break;
                }
            }
        }
    }

    public Map<String, List<List<GenerateRouteChunk>>> getLlmGenerateRouteMap() {
        return llmGenerateRouteMap;
    }

    public List<GenerateRouteChunk> getAnswerChunks(String answerNodeId) {
        return answerChunks.getOrDefault(answerNodeId, Collections.emptyList());
    }

    /**
     * Index of the chunk up to which the LLM node streams this answer, or -1.
     */
    public int getStreamedChunkIndex(String answerNodeId) {
        return streamedChunkIndex.getOrDefault(answerNodeId, -1);
    }

    public String getStreamingLlmNodeId(String answerNodeId) {
        return streamingLlmNodeId.get(answerNodeId);
    }

    private static List<GenerateRouteChunk> toChunks(String template) {
        List<GenerateRouteChunk> chunks = new ArrayList<>();
        if (template == null) {
            return chunks;
        }
        Matcher matcher = VariableTemplateParser.REGEX.matcher(template);
        int from = 0;
        while (matcher.find()) {
            if (matcher.start() > from) {
                chunks.add(GenerateRouteChunk.text(template.substring(from, matcher.start())));
            }
            chunks.add(GenerateRouteChunk.var(VariableTemplateParser.toValueSelector(matcher.group(1))));
            from = matcher.end();
        }
        if (from < template.length()) {
            chunks.add(GenerateRouteChunk.text(template.substring(from)));
        }
        return chunks;
    }
}
