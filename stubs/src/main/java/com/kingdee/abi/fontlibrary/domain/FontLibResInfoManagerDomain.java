// Stand-in for the host platform's font library resource manager domain.
package com.kingdee.abi.fontlibrary.domain;

public class FontLibResInfoManagerDomain {
}
