// Stand-in for the host platform's theme resource manager domain.
package com.kingdee.abi.manage.domain;

public class ThemeResInfoManagerDomain {
}
