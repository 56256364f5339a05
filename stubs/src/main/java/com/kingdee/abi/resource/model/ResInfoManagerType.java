// Stand-in for the host platform's resource manager type.
package com.kingdee.abi.resource.model;

public enum ResInfoManagerType {
    THEME, PUBLISH, IMAGE_LIBRARY, FONT_LIB, CODE_LIB
}
