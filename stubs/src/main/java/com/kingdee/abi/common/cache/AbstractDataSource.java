// Stand-in for the host platform's data source kept in the user session under a report tag.
package com.kingdee.abi.common.cache;

public abstract class AbstractDataSource {

    public static String getCacheKey(String tag) {
        return "abi.datasource." + tag;
    }
}
