// Stand-in for the host platform's base of source domains (called back by the host for one kind of source).
package com.kingdee.abi.data.domain.source;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.PreviewDataModel;
import com.kingdee.abi.data.util.OutputDataTypeUtils;

import java.util.List;
import java.util.Map;

public abstract class AbstractDataSourceDomain {

    public abstract AbstractNode getUsableEntities(UserContext userContext, AbstractSource source)
            throws AbstractSourceException, AbstractIntegratedException;

    public abstract DesigntimeDataObject getDesigntimeDataObject(UserContext userContext, AbstractSource source,
            String associateName) throws AbstractSourceException, AbstractIntegratedException;

    public abstract PreviewDataModel getPreviewData(UserContext userContext, RuntimeEntity runtimeEntity, int rows)
            throws AbstractSourceException, AbstractIntegratedException;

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
