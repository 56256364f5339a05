// Stand-in for the host platform's code library resource manager domain.
package com.kingdee.abi.codelibrary.domain;

public class CodeLibResInfoManagerDomain {
}
