// Stand-in for the host platform's visitor of one design-time entity read straight from its source.
package com.kingdee.abi.data.domain.visitor;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.meta.MetaInfo;

import java.util.Set;

public abstract class SingleEntityDirectModelDataSourceVisitor extends AbstractEntityDataSourceVisitor {

    protected UserContext userContext;
    protected AbstractSource source;
    protected Set<String> whitePropertySet;
    protected String ownerId;
    protected MetaInfo metaInfo;
    /** Tag of the current read, set by the host; null when none. */
    protected String tag;
    private final Entity entity;
    private final DSMetaEntity dsMetaEntity;

    public SingleEntityDirectModelDataSourceVisitor(UserContext userContext, AbstractSource source, Entity entity,
            DSMetaEntity dsMetaEntity, Set<String> whitePropertySet, String ownerId) throws AbstractDataSourceException {
        this.userContext = userContext;
        this.source = source;
        this.entity = entity;
        this.dsMetaEntity = dsMetaEntity;
        this.whitePropertySet = whitePropertySet;
        this.ownerId = ownerId;
    }

    public Entity getDMEntity() {
        return entity;
    }
}
