// Stand-in for the host workflow engine's template parser: finds {{#node.key#}} references in a text.
package com.kingdee.abi.ai.flowengine.variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableTemplateParser {

    public static final Pattern REGEX = Pattern.compile("\\{\\{(#[a-zA-Z0-9_]{1,50}(?:\\.[a-zA-Z0-9_]{1,50}){1,10}#)\\}\\}");

    private final String template;

    public VariableTemplateParser(String template) {
        this.template = template;
    }

    public List<VariableSelector> extractVariableSelectors() {
        List<VariableSelector> selectors = new ArrayList<>();
        if (template == null) {
            return selectors;
        }
        Matcher matcher = REGEX.matcher(template);
        while (matcher.find()) {
            String variable = matcher.group(1);
            selectors.add(new VariableSelector(variable, toValueSelector(variable)));
        }
        return selectors;
    }

    /**
     * "#node.key#" to [node, key].
     */
    public static List<String> toValueSelector(String variable) {
        return Arrays.asList(variable.substring(1, variable.length() - 1).split("\\."));
    }
}
