// Stand-in for the host platform's kinds of resources that belong to a collaboration space.
package com.kingdee.abi.collaboration.access;

public enum SpaceResourceEnum {
    SPACE, THEME, THEME_GROUP, SCHEMA, PUBLISH, LAPP_PUSH, LAPP_GROUP, EMAIL_PUSH, EMAIL_SENDER, BIZ_TAG, CARD_GROUP,
    SUBJECT, RESOURCE, RESOURCE_DIRECTORY
}
