// Stand-in for the host platform's SQL macro domain.
package com.kingdee.abi.macro.domain;

public class SQLMacroDomain {
}
