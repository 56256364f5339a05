// Stand-in for the host platform's table field helper: one helper per application type.
package com.kingdee.abi.data.domain.source.db;

import com.kingdee.abi.collaboration.model.AppType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TableFieldHelper {

    private static final Map<AppType, TableFieldHelper> HELPERS = new ConcurrentHashMap<AppType, TableFieldHelper>();

    public static void register(AppType appType, TableFieldHelper helper) {
        HELPERS.put(appType, helper);
    }
}
