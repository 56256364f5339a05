// Stand-in for the host platform's resource content operator registry: operator by resource type.
package com.kingdee.abi.resource.operator;

import com.kingdee.abi.resource.model.ResourceType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceOperatorRegistry {

    private static final Map<ResourceType, Object> OPERATORS = new ConcurrentHashMap<ResourceType, Object>();

    public static void register(ResourceType resourceType, Object operator) {
        OPERATORS.put(resourceType, operator);
    }
}
