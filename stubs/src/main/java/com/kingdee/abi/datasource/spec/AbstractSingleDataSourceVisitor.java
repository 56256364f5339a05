// Stand-in for the host platform's single data-source visitor (marker base).
package com.kingdee.abi.datasource.spec;

public abstract class AbstractSingleDataSourceVisitor {
}
