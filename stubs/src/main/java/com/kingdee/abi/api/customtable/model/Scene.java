// Stand-in for the host platform's row processing scene.
package com.kingdee.abi.api.customtable.model;

public enum Scene {
    SUBJECT, EMBBEDED
}
