// Stand-in for the host platform's converter from a resource id to the space it belongs to.
package com.kingdee.abi.collaboration.access;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public interface ISpaceIdConverter {

    SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException;

    List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException;

    /** For space ids themselves: a space belongs to itself. */
    class NoOpSpaceIdConverter implements ISpaceIdConverter {

        @Override
        public SpaceResourceEntry convert(String resourceId) {
            return SpaceResourceEntry.exist(resourceId, SpaceResourceEnum.SPACE, resourceId);
        }

        @Override
        public List<SpaceResourceEntry> convert(List<String> resourceIds) {
            List<SpaceResourceEntry> entries = new ArrayList<SpaceResourceEntry>(resourceIds.size());
            for (String id : resourceIds) {
                entries.add(convert(id));
            }
            return entries;
        }
    }
}
