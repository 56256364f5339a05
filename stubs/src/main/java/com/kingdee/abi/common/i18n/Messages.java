// Stand-in for the host platform's multi-language texts: no translations are loaded, so the given default text is the text.
package com.kingdee.abi.common.i18n;

import com.kingdee.abi.common.context.UserContext;

public final class Messages {

    public enum ProjectName {
        MSERVICE_ABI("bos-mservice-abi/mservice-abi"),
        ABI_CORE("bos-mservice-abi/abi-core");

        private final String value;

        ProjectName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private Messages() {
    }

    public static String getMLS(String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }

    public static String getMLS(II18nContext context, String key, String defaultText, ProjectName projectName) {
        return getMLS(key, defaultText, projectName);
    }

    public static String getMLS(UserContext userContext, String key, String defaultText, ProjectName projectName) {
        return getMLS(key, defaultText, projectName);
    }
}
