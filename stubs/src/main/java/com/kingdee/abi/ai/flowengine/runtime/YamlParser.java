// Stand-in for the host workflow engine's YAML reader: a workflow document as nested maps and lists.
package com.kingdee.abi.ai.flowengine.runtime;

import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlParser {

    /**
     * An empty document gives an empty map.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseYaml(String content) {
        Object document = new Yaml(new SafeConstructor(new LoaderOptions())).load(content);
        if (document == null) {
            return new HashMap<>();
        }
        if (!(document instanceof Map)) {
            throw new IllegalArgumentException("workflow YAML is not a mapping");
        }
        return (Map<String, Object>) document;
    }
}
