// Stand-in for the host platform's base of source domains (called back by the host for one kind of source): what every source type provides, plus shared steps.
package com.kingdee.abi.data.domain.source;

import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.data.exception.AbstractMacroException;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.entity.NoEntityPermissionException;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.EntityErrorInfo;
import com.kingdee.abi.data.model.designtime.EntityErrorState;
import com.kingdee.abi.data.model.runtime.CompareFilter;
import com.kingdee.abi.data.model.runtime.IRuntimeFilter;
import com.kingdee.abi.data.model.runtime.LogicalFilter;
import com.kingdee.abi.data.model.runtime.ProgressProcessor;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeFilterUtil;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.PreviewDataModel;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;
import com.kingdee.abi.data.util.OutputDataTypeUtils;

public abstract class AbstractDataSourceDomain {

    public abstract AbstractNode getUsableEntities(UserContext context, AbstractSource source) throws AbstractSourceException, AbstractIntegratedException;

    public abstract DesigntimeDataObject getDesigntimeDataObject(UserContext context, AbstractSource source, String entityNumber) throws AbstractSourceException, AbstractIntegratedException;

    public abstract PreviewDataModel getPreviewData(UserContext context, RuntimeEntity entity, int rows) throws AbstractSourceException, AbstractIntegratedException;

    public abstract IDataSourceIterator createDataSourceIterator(UserContext context, RuntimeEntity entity) throws AbstractSourceException;

    public abstract long getDataCount(UserContext context, RuntimeEntity entity) throws AbstractSourceException, AbstractIntegratedException;

    public abstract String extractData(UserContext context, IDataSourceWriter writer, RuntimeEntity runtimeEntity, ProgressProcessor progressProcessor)
            throws AbstractSourceException, DataSourcePersistenceException, InterruptedException, AbstractIntegratedException;

    /** No permission of its own by default. */
    public void checkEntityPermission(UserContext context, Entity entity, String ownerId) throws NoEntityPermissionException {
    }

    /** No permission of its own by default. */
    public void checkEntityPermission(UserContext context, Entity entity, AbstractSource source) throws NoEntityPermissionException {
    }

    /** Nothing to check by default. */
    public void checkSourceLegality(UserContext context, AbstractSource source, List<Entity> entityArrayList, AbstractDataSourceDomain dataSourceDomain) {
    }

    /** Nothing to fix by default. */
    public void fixUserContext(AbstractSource source, String ownerId) {
    }

    /** By default an entity in error is not executed. */
    public boolean execWhileExistError(Entity entity, AbstractSource source) {
        return false;
    }

    /** Whether the values of the field are unique in the entity; unknown (false) by default. */
    protected boolean isDataFieldUnique(UserContext userCtx, RuntimeEntity entity, RuntimeProperty entityField)
            throws AbstractSourceException, AbstractIntegratedException {
        return false;
    }

    public RuntimeEntity newRuntimeEntity(AbstractEntity entity, List<IRuntimeFilter> filters, Map<String, Object> parameters,
                                          AbstractSource source, UserContext userContext, String ownerId) {
        return new RuntimeEntity(entity, source, ownerId != null ? ownerId : (userContext == null ? null : userContext.getUserId()), null);
    }

    /** Builds the runtime entity's filter from plain compare and logical nodes. */
    public RuntimeFilterUtil.Prediction initRuntimeFilter(RuntimeEntity runtimeEntity) {
        RuntimeFilterUtil.Prediction prediction = new RuntimeFilterUtil.Prediction();
        runtimeEntity.initFilter(CompareFilter.class, LogicalFilter.class, prediction);
        return prediction;
    }

    /** The visitor that reads an extracted entity of this source; the given one unless the source wraps it. */
    public AbstractSingleDataSourceVisitor createEntityDataSourceVisitor(Entity entity, DSMetaEntity metaEntity,
            AbstractSingleDataSourceVisitor dataSourceVisitor) {
        return dataSourceVisitor;
    }

    protected void setEntityErrorState(UserContext context, List<Entity> entities, EntityErrorState errorState) {
        for (Entity entity : entities) {
            EntityErrorInfo errorInfo = new EntityErrorInfo(errorState);
            errorInfo.setEntityName(entity.getName());
            entity.setErrorInfo(errorInfo);
        }
    }

    protected void setEntityErrorState(UserContext context, List<Entity> entities, EntityErrorState errorState, AbstractMacroException e) {
        for (Entity entity : entities) {
            EntityErrorInfo errorInfo = new EntityErrorInfo(errorState);
            errorInfo.setEntityName(entity.getName());
            errorInfo.setErrorDesc(e.getMessage());
            entity.setErrorInfo(errorInfo);
        }
    }

    /** One output row: the selected properties' values in order, converted to their data types when asked. */
    protected Object[] getOutputData(Map<String, Object> data, RuntimeEntity runtimeEntity, boolean convert) {
        List<RuntimeProperty> properties = runtimeEntity.getSelectedPriProperties();
        Object[] row = new Object[properties.size()];
        for (int i = 0; i < row.length; i++) {
            RuntimeProperty property = properties.get(i);
            Object value = data == null ? null : data.get(property.getName());
            row[i] = convert ? OutputDataTypeUtils.handle(property.getInputDataType(), value) : value;
        }
        return row;
    }
}
