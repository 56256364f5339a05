// Stand-in for the host workflow engine's node class registry: node type and version to the class that runs it.
package com.kingdee.abi.ai.flowengine.nodes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.ai.flowengine.nodes.answer.AnswerNode;
import com.kingdee.abi.ai.flowengine.nodes.base.BaseNode;
import com.kingdee.abi.ai.flowengine.nodes.end.EndNode;
import com.kingdee.abi.ai.flowengine.nodes.start.StartNode;

public class NodeTypeClassesMapping {

    public static final String DEFAULT_VERSION = "1";

    @SuppressWarnings("rawtypes")
    private static final Map<NodeType, Map<String, Class<? extends BaseNode>>> MAPPING = new ConcurrentHashMap<>();

    static {
        updateVersionMap(NodeType.START, StartNode.class, DEFAULT_VERSION);
        updateVersionMap(NodeType.ANSWER, AnswerNode.class, DEFAULT_VERSION);
        updateVersionMap(NodeType.END, EndNode.class, DEFAULT_VERSION);
    }

    @SuppressWarnings("rawtypes")
    public static void updateVersionMap(NodeType nodeType, Class<? extends BaseNode> nodeClass, String version) {
        MAPPING.computeIfAbsent(nodeType, type -> new ConcurrentHashMap<>()).put(version, nodeClass);
    }

    /**
     * Null when no class is registered for the type and version.
     */
    @SuppressWarnings("rawtypes")
    public static Class<? extends BaseNode> getNodeClass(NodeType nodeType, String version) {
        Map<String, Class<? extends BaseNode>> versions = MAPPING.get(nodeType);
        return versions == null ? null : versions.get(version);
    }
}
