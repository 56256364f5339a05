// Stand-in for the host platform's limitation scene.
package com.kingdee.abi.common.limitation;

public enum LimitScene {
    BIZ_ENTITY_QUERY
}
