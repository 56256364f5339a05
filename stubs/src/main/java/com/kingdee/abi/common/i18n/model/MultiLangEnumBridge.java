// Stand-in for the host platform's multi-language text reference (key, default text, resource project).
package com.kingdee.abi.common.i18n.model;

import com.kingdee.abi.common.i18n.Messages;

public class MultiLangEnumBridge {

    private final String defaultValue;

    private final String key;

    private final Messages.ProjectName projectName;

    public MultiLangEnumBridge(String defaultValue, String key, Messages.ProjectName projectName) {
        this.defaultValue = defaultValue;
        this.key = key;
        this.projectName = projectName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getKey() {
        return key;
    }

    public Messages.ProjectName getProjectName() {
        return projectName;
    }
}
