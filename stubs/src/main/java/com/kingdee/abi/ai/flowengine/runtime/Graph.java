// Stand-in for the host workflow engine's graph: the nodes and edges of workflow.graph, in run order.
package com.kingdee.abi.ai.flowengine.runtime;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.ai.flowengine.exception.FlowEngineException;

public class Graph {

    private final Map<String, Map<String, Object>> nodeConfigs = new LinkedHashMap<>();
    private final Map<String, String> previousNodeIds = new HashMap<>();
    private final List<String> runOrder = new ArrayList<>();
    private final LlmAnswerGenerateRouteHelp llmAnswerGenerateRouteHelp;

    /**
     * Reads "nodes" ({id, data:{type, ...}}) and "edges" ({source, target}); nodes run in
     * topological order, YAML order among equals. A cycle is refused.
     */
    @SuppressWarnings("unchecked")
    public Graph(Map<String, Object> graphConfig) {
        List<Map<String, Object>> nodes = (List<Map<String, Object>>) graphConfig.get("nodes");
        if (nodes == null || nodes.isEmpty()) {
            throw new FlowEngineException("workflow graph has no nodes");
        }
        Map<String, String> nodeTypes = new HashMap<>();
        Map<String, String> answerTemplates = new LinkedHashMap<>();
        for (Map<String, Object> node : nodes) {
            String id = String.valueOf(node.get("id"));
            nodeConfigs.put(id, node);
            Map<String, Object> data = (Map<String, Object>) node.get("data");
            String type = data == null ? null : String.valueOf(data.get("type"));
            nodeTypes.put(id, type);
            if ("answer".equals(type) && data.get("answer") != null) {
                answerTemplates.put(id, String.valueOf(data.get("answer")));
            }
        }
        Map<String, Integer> inDegree = new LinkedHashMap<>();
        Map<String, List<String>> targets = new HashMap<>();
        for (String id : nodeConfigs.keySet()) {
            inDegree.put(id, 0);
        }
        List<Map<String, Object>> edges = (List<Map<String, Object>>) graphConfig.get("edges");
        if (edges != null) {
            for (Map<String, Object> edge : edges) {
                String source = String.valueOf(edge.get("source"));
                String target = String.valueOf(edge.get("target"));
                if (!nodeConfigs.containsKey(source) || !nodeConfigs.containsKey(target)) {
                    throw new FlowEngineException("edge refers to an unknown node: " + source + " -> " + target);
                }
                targets.computeIfAbsent(source, id -> new ArrayList<>()).add(target);
                inDegree.put(target, inDegree.get(target) + 1);
                previousNodeIds.putIfAbsent(target, source);
            }
        }
        Deque<String> ready = new ArrayDeque<>();
        inDegree.forEach((id, degree) -> {
            if (degree == 0) {
                ready.add(id);
            }
        });
        while (!ready.isEmpty()) {
            String id = ready.poll();
            runOrder.add(id);
            for (String target : targets.getOrDefault(id, new ArrayList<>())) {
                int degree = inDegree.get(target) - 1;
                inDegree.put(target, degree);
                if (degree == 0) {
                    ready.add(target);
                }
            }
        }
        if (runOrder.size() != nodeConfigs.size()) {
            throw new FlowEngineException("workflow graph has a cycle");
        }
        llmAnswerGenerateRouteHelp = new LlmAnswerGenerateRouteHelp(nodeTypes, answerTemplates);
    }

    public LlmAnswerGenerateRouteHelp getLlmAnswerGenerateRouteHelp() {
        return llmAnswerGenerateRouteHelp;
    }

    public List<String> getRunOrder() {
        return runOrder;
    }

    public Map<String, Object> getNodeConfig(String nodeId) {
        return nodeConfigs.get(nodeId);
    }

    public String getPreviousNodeId(String nodeId) {
        return previousNodeIds.get(nodeId);
    }
}
