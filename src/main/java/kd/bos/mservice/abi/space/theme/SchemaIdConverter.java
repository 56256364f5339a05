/*
 * Maps schema ids to their space by passing T_ABI_SCHEMA and the SCHEMA resource type to
 * SpaceResourceQuery.
 */
package kd.bos.mservice.abi.space.theme;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.util.List;

import kd.bos.mservice.abi.space.SpaceResourceQuery;

/**
 * 方案id转换为所属空间，空间id保存在T_ABI_SCHEMA.FSPACEID
 */
public class SchemaIdConverter implements ISpaceIdConverter {

    private static final String TABLE = "T_ABI_SCHEMA";

    @Override
    public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
        // A missing schema, or one with a null FSPACEID, yields a notExist entry rather than null
        // or an exception.
        return SpaceResourceQuery.convert(TABLE, SpaceResourceEnum.SCHEMA, resourceId);
    }

    @Override
    public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
        // Schemas without a space are omitted, so the list can be shorter than the input.
        return SpaceResourceQuery.convert(TABLE, SpaceResourceEnum.SCHEMA, resourceIds);
    }
}
