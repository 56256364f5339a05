// Stand-in for the host platform's multi-language messages: no translations here, so the default text is returned.
package com.kingdee.abi.common.i18n;

import com.kingdee.abi.common.context.UserContext;

public final class Messages {

    public enum ProjectName {
        MSERVICE_ABI
    }

    private Messages() {
    }

    public static String getMLS(String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }

    public static String getMLS(UserContext context, String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }

    public static String getMLS(II18nContext context, String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }
}
