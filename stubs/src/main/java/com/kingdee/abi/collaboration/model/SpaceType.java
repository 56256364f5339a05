// Stand-in for the host platform's space kinds, with the code stored in FSPACETYPE.
package com.kingdee.abi.collaboration.model;

public enum SpaceType {
    PERSONAL(1),
    PRESET(2);

    private final int value;

    SpaceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
