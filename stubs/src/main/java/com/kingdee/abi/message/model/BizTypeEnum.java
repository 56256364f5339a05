// Stand-in for the host platform's message business types.
package com.kingdee.abi.message.model;

public enum BizTypeEnum {
    HAND_OVER_NEWS("handOverNews"),
    QUARTZ_NEWS("quartzNews"),
    QUARTZ_SUCCESS("quartzSuccess"),
    QUARTZ_WARNINGRULE_UNMATCHED("quartzWarningRuleUnmatched"),
    QUARTZ_PUSH_PART_FAIL("quartzPushPartFail"),
    THEME_SUCCESS("themeSuccess"),
    AUTHORIZED_NEWS("authorizedNews"),
    LAPP_SYNC_ROLE("lappSyncRole"),
    COLLABORATION_SPACE_IN("collaborationSpaceIn"),
    COLLABORATION_SPACE_OUT("collaborationSpaceOut"),
    COLLABORATION_SPACE_CHANGE_ROLE("collaborationSpaceChangeRole"),
    QING_SHARE_EMBEDDED_SCHEME("qingShareEmbeddedScheme");

    private final String bizType;

    BizTypeEnum(String bizType) {
        this.bizType = bizType;
    }

    public String getBizType() {
        return bizType;
    }
}
