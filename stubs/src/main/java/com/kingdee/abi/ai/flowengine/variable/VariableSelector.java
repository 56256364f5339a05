// Stand-in for the host workflow engine's variable reference: "#node.key#" and its path [node, key, ...].
package com.kingdee.abi.ai.flowengine.variable;

import java.util.List;

public class VariableSelector {

    private final String variable;
    private final List<String> valueSelector;

    public VariableSelector(String variable, List<String> valueSelector) {
        this.variable = variable;
        this.valueSelector = valueSelector;
    }

    public String getVariable() {
        return variable;
    }

    public List<String> getValueSelector() {
        return valueSelector;
    }
}
