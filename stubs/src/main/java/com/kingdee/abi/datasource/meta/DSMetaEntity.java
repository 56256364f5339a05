// Stand-in for the host platform's metadata of one entity of a data set.
package com.kingdee.abi.datasource.meta;

public class DSMetaEntity {
}
