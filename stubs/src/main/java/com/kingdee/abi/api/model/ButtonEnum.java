// Stand-in for the host platform's button kinds.
package com.kingdee.abi.api.model;

public enum ButtonEnum {
    EXPORT
}
