// Stand-in for the host platform's data-set iterator over one design-time entity, fed by a source domain iterator.
package com.kingdee.abi.data.domain.visitor;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;
import com.kingdee.abi.data.domain.source.IDataSourceIterator;
import com.kingdee.abi.data.domain.source.bizmeta.BizMetaSourceDomainFactory;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.model.filter.DetailCombinationFilter;
import com.kingdee.abi.datasource.model.filter.IPushdownFilter;
import com.kingdee.abi.datasource.model.filter.UnderDSDiscreteFilter;
import com.kingdee.abi.datasource.spec.IDataIterator;
import com.kingdee.abi.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SingleEntityDirectModelDataIterator implements IDataIterator {

    protected UserContext userContext;
    protected AbstractSource source;
    /** Runtime form of the entity, set up by init before rows are read. */
    protected RuntimeEntity runtimeEntity;
    protected Set<DetailCombinationFilter> detailCombinationFilters = new HashSet<DetailCombinationFilter>();
    private final AbstractEntityDataSourceVisitor visitor;
    private final Entity entity;
    private final Set<String> whitePropertySet;
    private final String ownerId;
    private final MetaInfo metaInfo;
    private Set<DSFieldKey> fields;
    private Set<IPushdownFilter> filters;
    private Integer limit;
    private int returned;
    private IDataSourceIterator inner;
    private Map<String, Object> nextRow;

    public SingleEntityDirectModelDataIterator(AbstractEntityDataSourceVisitor visitor, UserContext userContext,
            AbstractSource source, Entity entity, Set<String> whitePropertySet, String ownerId, MetaInfo metaInfo) {
        this.visitor = visitor;
        this.userContext = userContext;
        this.source = source;
        this.entity = entity;
        this.whitePropertySet = whitePropertySet;
        this.ownerId = ownerId;
        this.metaInfo = metaInfo;
    }

    protected abstract IDataSourceIterator doInnerInit(AbstractDataSourceDomain sourceDomain) throws AbstractSourceException;

    protected boolean innerApplyCombinationFilterMatch(Map<String, Object> resultMap)
            throws AbstractDataSourceException, InterruptedException {
        return true;
    }

    protected List<FilterItem> appendFilterItem(Map<String, Property> dmPropertyMap, List<FilterItem> dmEntityFilterItems,
            List<FilterItem> filterItems, FilterItem.LogicOp logicOp) {
        return FilterItem.appendFilterItem(dmEntityFilterItems, filterItems, logicOp);
    }

    @Override
    public void init(Set<DSFieldKey> fields, Set<IPushdownFilter> filters, Integer limit)
            throws AbstractDataSourceException, InterruptedException {
        this.fields = fields;
        this.filters = filters;
        this.limit = limit;
        try {
            AbstractDataSourceDomain sourceDomain = BizMetaSourceDomainFactory.newDomain(((AbstractBizMetaSource) source).getBizMetaType());
            runtimeEntity = sourceDomain.newRuntimeEntity(entity, null, null, source, userContext, ownerId);
            runtimeEntity.setFilterItems(pushdownFilterItems(filters));
            runtimeEntity.init(null);
            sourceDomain.initRuntimeFilter(runtimeEntity);
            inner = doInnerInit(sourceDomain);
        } catch (AbstractSourceException | ReflectiveOperationException e) {
            throw new DataSourcePersistenceException(e.getMessage(), e);
        }
    }

    /** The entity's filter items followed, joined by AND, by an IN (with exclude: NOT_IN) item for each discrete pushdown filter. */
    private List<FilterItem> pushdownFilterItems(Set<IPushdownFilter> filters) {
        Map<String, Property> propertyMap = new HashMap<String, Property>();
        for (Property property : entity.getProperties()) {
            propertyMap.put(property.getName(), property);
        }
        List<FilterItem> items = new ArrayList<FilterItem>();
        if (filters != null) {
            for (IPushdownFilter filter : filters) {
                if (filter instanceof UnderDSDiscreteFilter && ((UnderDSDiscreteFilter) filter).getSelected() != null) {
                    UnderDSDiscreteFilter discreteFilter = (UnderDSDiscreteFilter) filter;
                    items.add(new FilterItem(discreteFilter.getField().toFullName(),
                            discreteFilter.isExclude() ? FilterItem.CompareOp.NOT_IN : FilterItem.CompareOp.IN,
                            JsonUtil.encodeToString(discreteFilter.getSelected())));
                }
            }
        }
        return appendFilterItem(propertyMap, entity.getFilterItems(), items, FilterItem.LogicOp.AND);
    }

    @Override
    public boolean hasNextRow() throws AbstractDataSourceException, InterruptedException {
        if (nextRow != null) {
            return true;
        }
        if (inner == null || (limit != null && returned >= limit)) {
            return false;
        }
        try {
            while (inner.hasNext()) {
                Map<String, Object> row = inner.next();
                if (row != null && matches(row) && innerApplyCombinationFilterMatch(row)) {
                    nextRow = project(row);
                    return true;
                }
            }
            return false;
        } catch (AbstractSourceException e) {
            throw new DataSourcePersistenceException(e.getMessage(), e);
        }
    }

    @Override
    public Map<String, Object> nextRow() throws AbstractDataSourceException, InterruptedException {
        if (!hasNextRow()) {
            return null;
        }
        Map<String, Object> row = nextRow;
        nextRow = null;
        returned++;
        return row;
    }

    @Override
    public void close() {
        if (inner != null) {
            inner.close();
            inner = null;
        }
    }

    private boolean matches(Map<String, Object> row) {
        if (filters != null) {
            for (IPushdownFilter filter : filters) {
                if (!filter.match(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private Map<String, Object> project(Map<String, Object> row) {
        if (fields == null) {
            return row;
        }
        Map<String, Object> result = new HashMap<String, Object>(fields.size());
        for (DSFieldKey key : fields) {
            result.put(key.toFullName(), row.get(key.toFullName()));
        }
        return result;
    }
}
