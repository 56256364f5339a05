// Stand-in for the host workflow engine's variable pool: values by [node id, key, ...]; system variables under "sys".
package com.kingdee.abi.ai.flowengine.variable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import com.kingdee.abi.ai.flowengine.variable.segment.NoneSegment;
import com.kingdee.abi.ai.flowengine.variable.segment.Segment;

public class VariablePool {

    public static final String SYSTEM_NODE_ID = "sys";

    private final Map<String, Map<String, Object>> values = new HashMap<>();

    /**
     * System variable keys are kept in lower case, so both "query" and SystemVariableKey.QUERY name it.
     */
    public synchronized void add(String nodeId, String key, Object value) {
        values.computeIfAbsent(nodeId, id -> new HashMap<>()).put(normalize(nodeId, key), value);
    }

    /**
     * Null when nothing is stored under the path; a stored null gives a NoneSegment. Keys past the
     * second step read into nested maps.
     */
    @SuppressWarnings("unchecked")
    public synchronized Segment get(List<String> valueSelector) {
        if (valueSelector == null || valueSelector.size() < 2) {
            return null;
        }
        Map<String, Object> nodeValues = values.get(valueSelector.get(0));
        String key = normalize(valueSelector.get(0), valueSelector.get(1));
        if (nodeValues == null || !nodeValues.containsKey(key)) {
            return null;
        }
        Object value = nodeValues.get(key);
        for (int i = 2; i < valueSelector.size(); i++) {
            if (!(value instanceof Map) || !((Map<String, Object>) value).containsKey(valueSelector.get(i))) {
                return null;
            }
            value = ((Map<String, Object>) value).get(valueSelector.get(i));
        }
        return value == null ? new NoneSegment() : new Segment(value);
    }

    /**
     * Replaces each {{#node.key#}} with the variable's text; a missing variable renders empty.
     */
    public String convertTemplate(String template) {
        if (template == null) {
            return null;
        }
        Matcher matcher = VariableTemplateParser.REGEX.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Segment segment = get(VariableTemplateParser.toValueSelector(matcher.group(1)));
            String text = segment == null ? "" : segment.getText();
            matcher.appendReplacement(result, Matcher.quoteReplacement(text));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String normalize(String nodeId, String key) {
        return SYSTEM_NODE_ID.equals(nodeId) && key != null ? key.toLowerCase() : key;
    }
}
