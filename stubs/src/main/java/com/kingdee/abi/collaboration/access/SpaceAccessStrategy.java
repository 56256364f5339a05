// Stand-in for the host platform's space access strategy: id converters by resource kind and the space permission provider.
package com.kingdee.abi.collaboration.access;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum SpaceAccessStrategy {
    INSTANCE;

    private final Map<SpaceResourceEnum, ISpaceIdConverter> idConverters = new ConcurrentHashMap<SpaceResourceEnum, ISpaceIdConverter>();

    private volatile ISpacePermissionProvider spacePermissionProvider;

    public SpaceAccessStrategy addIdConverter(SpaceResourceEnum resourceType, ISpaceIdConverter converter) {
        idConverters.put(resourceType, converter);
        return this;
    }

    public ISpaceIdConverter getIdConverter(SpaceResourceEnum resourceType) {
        return idConverters.get(resourceType);
    }

    public SpaceAccessStrategy setSpacePermissionProvider(ISpacePermissionProvider provider) {
        this.spacePermissionProvider = provider;
        return this;
    }
}
