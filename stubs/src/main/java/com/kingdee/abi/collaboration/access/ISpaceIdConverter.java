// Stand-in for the host platform's space id converter: resolves resource ids of one kind to their space.
package com.kingdee.abi.collaboration.access;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public interface ISpaceIdConverter {

    SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException;

    List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException;

    /**
     * A space id is its own space.
     */
    class NoOpSpaceIdConverter implements ISpaceIdConverter {

        @Override
        public SpaceResourceEntry convert(String resourceId) {
            return SpaceResourceEntry.exist(resourceId, SpaceResourceEnum.SPACE, resourceId);
        }

        @Override
        public List<SpaceResourceEntry> convert(List<String> resourceIds) {
            List<SpaceResourceEntry> entries = new ArrayList<SpaceResourceEntry>();
            for (String resourceId : resourceIds) {
                entries.add(convert(resourceId));
            }
            return entries;
        }
    }
}
