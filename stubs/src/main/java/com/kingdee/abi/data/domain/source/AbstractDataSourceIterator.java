// Stand-in for the host platform's base row iterator of a source domain.
package com.kingdee.abi.data.domain.source;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;

import java.util.Map;

public abstract class AbstractDataSourceIterator implements IDataSourceIterator {

    protected UserContext userContext;
    protected RuntimeEntity runtimeEntity;

    public AbstractDataSourceIterator(UserContext userContext, RuntimeEntity runtimeEntity) {
        this.userContext = userContext;
        this.runtimeEntity = runtimeEntity;
    }

    /**
     * The row as output: the stand-in runtime entity has no calculated fields and no filter left
     * over after pushdown, so every row is kept as read.
     */
    protected Map<String, Object> getRowDataAfterCalculateAndFilter(Map<String, Object> primaryRowData,
            RuntimeEntity runtimeEntity) {
        return primaryRowData;
    }
}
