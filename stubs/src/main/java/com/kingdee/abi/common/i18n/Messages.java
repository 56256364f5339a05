// Stand-in for the host platform's multi-language texts: no translations are loaded, so the given default text is the text.
package com.kingdee.abi.common.i18n;

public final class Messages {

    public enum ProjectName {
        MSERVICE_ABI
    }

    private Messages() {
    }

    public static String getMLS(String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }

    public static String getMLS(II18nContext context, String key, String defaultText, ProjectName projectName) {
        return getMLS(key, defaultText, projectName);
    }
}
