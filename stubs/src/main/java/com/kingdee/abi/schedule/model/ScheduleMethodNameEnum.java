// Stand-in for the host platform's schedule method names: the key under which a scheduled job's executor and domain are found.
package com.kingdee.abi.schedule.model;

public enum ScheduleMethodNameEnum {
    PUSH_EXECUTE("pushExecute"),
    EMAIL_PUBLISH_EXECUTE("emailPublishExecute"),
    UPDATE_LAPP_THUMBNAIL("updateLappThumbnail"),
    EXTRACT_THEME_DATA("extractThemeData"),
    ABI_SOURCE_TABLE_EXTRACT_DATA("abiSourceTableExtractData");

    private final String scheduleMethodName;

    ScheduleMethodNameEnum(String scheduleMethodName) {
        this.scheduleMethodName = scheduleMethodName;
    }

    public String getScheduleMethodName() {
        return scheduleMethodName;
    }
}
