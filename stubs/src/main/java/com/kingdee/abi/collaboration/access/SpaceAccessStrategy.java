// Stand-in for the host platform's space access settings: id converters per resource kind and the permission provider.
package com.kingdee.abi.collaboration.access;

import java.util.EnumMap;
import java.util.Map;

public final class SpaceAccessStrategy {

    public static final SpaceAccessStrategy INSTANCE = new SpaceAccessStrategy();

    private final Map<SpaceResourceEnum, ISpaceIdConverter> idConverters =
            new EnumMap<SpaceResourceEnum, ISpaceIdConverter>(SpaceResourceEnum.class);

    private volatile ISpacePermissionProvider spacePermissionProvider;

    private SpaceAccessStrategy() {
    }

    public synchronized SpaceAccessStrategy addIdConverter(SpaceResourceEnum resourceType, ISpaceIdConverter converter) {
        idConverters.put(resourceType, converter);
        return this;
    }

    public SpaceAccessStrategy setSpacePermissionProvider(ISpacePermissionProvider spacePermissionProvider) {
        this.spacePermissionProvider = spacePermissionProvider;
        return this;
    }
}
