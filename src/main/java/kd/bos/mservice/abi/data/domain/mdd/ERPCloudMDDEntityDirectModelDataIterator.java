/*
 * Direct-model data iterator for a multidimensional source. It sets the query tag on the source,
 * uses an ERPCloudMDDDataSourceIterator as its inner iterator, and evaluates combination filters
 * in memory against each result row. A row passes when, for every DetailCombinationFilter, at
 * least one of its value combinations matches the row field by field as strings. appendFilterItem
 * also drops IN filters on ParentId properties whose value contains [null] when the entity's own
 * filters already cover that property's group.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;
import com.kingdee.abi.data.domain.source.IDataSourceIterator;
import com.kingdee.abi.data.domain.visitor.AbstractEntityDataSourceVisitor;
import com.kingdee.abi.data.domain.visitor.SingleEntityDirectModelDataIterator;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.model.filter.DetailCombinationFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.mservice.abi.data.model.ERPMDDSource;

public class ERPCloudMDDEntityDirectModelDataIterator extends SingleEntityDirectModelDataIterator{
    /**
     * Passed to the inner iterator; the visitor sets it true only when collecting distinct values.
     */
    private boolean isDistinct; 
    private String tag;
    public ERPCloudMDDEntityDirectModelDataIterator(AbstractEntityDataSourceVisitor abstractEntityDataSourceVisitor,UserContext userContext, AbstractSource source, Entity entity, Set<String> whitePropertySet,
            String ownerId, MetaInfo metaInfo,String tag,boolean isDistinct) {
        super(abstractEntityDataSourceVisitor, userContext, source, entity, whitePropertySet, ownerId, metaInfo);
        this.isDistinct = isDistinct;
        this.tag = tag;
        // The tag is set only on ERPMDDSource sources. The inner iterator receives the same tag
        // directly.
        if (this.source instanceof ERPMDDSource) {
            ((ERPMDDSource)this.source).setTag(this.tag);
        }
    }

    @Override
    protected IDataSourceIterator doInnerInit(AbstractDataSourceDomain sourceDomain) throws AbstractSourceException {
        // Preview is always false for iterators built here.
        return new ERPCloudMDDDataSourceIterator(userContext,runtimeEntity,tag,isDistinct,false);
    }

    @Override
    protected boolean innerApplyCombinationFilterMatch(Map<String, Object> resultMap)
            throws AbstractDataSourceException, InterruptedException {
       // Uses the combination filters held by the base iterator.
       return matchesAllFilters(resultMap,this.detailCombinationFilters);
    }
    
    @Override
    protected List<FilterItem> appendFilterItem(Map<String, Property> dmPropertyMap,
            List<FilterItem> dmEntityFilterItems, List<FilterItem> filterItems, FilterItem.LogicOp logicOp) {
        // Collects the groups of the properties referenced by the entity's own filter items; an
        // item whose property is not in the map adds nothing.
        Set<String> dmFilterExistGroup = new HashSet<>();
        for (FilterItem dmEntityFilterItem : dmEntityFilterItems) {
            String proprety = dmEntityFilterItem.getProprety();
            Property property = dmPropertyMap.get(proprety);
            if (property != null) {
                dmFilterExistGroup.add(property.getGroup());
            }
        }
        List<FilterItem> tempFilterItems = new ArrayList<>(16);
        for (FilterItem filterItem : filterItems) {
            String proprety = filterItem.getProprety();
            String value = filterItem.getValue();
            FilterItem.CompareOp compareOp = filterItem.getCompareOp();
            // Example: an IN item on a property named with ParentId, whose value contains [null]
            // and whose group is already in the entity filters, is skipped. Every other item is
            // kept unchanged.
            if (compareOp == FilterItem.CompareOp.IN && proprety != null && proprety.contains("ParentId")
                    && value != null && value.contains("[null]")) {
                Property property = dmPropertyMap.get(proprety);
                if (property != null && dmFilterExistGroup.contains(property.getGroup())) {
                    continue;
                }
            }
            tempFilterItems.add(filterItem);
        }
        
        // The entity's items and the kept items are merged with the given logic operator.
        return FilterItem.appendFilterItem(dmEntityFilterItems, tempFilterItems, logicOp);
    }
    
    public static boolean matchesAllFilters(Map<String, Object> dataRow, Set<DetailCombinationFilter> filters) {
        // An empty filter set matches every row.
        for (DetailCombinationFilter filter : filters) {
            if (!matchesSingleFilter(dataRow, filter)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesSingleFilter(Map<String, Object> dataRow, DetailCombinationFilter filter) {
        List<DSFieldKey> fieldKeys = filter.getFields();
        // 将 List<DSFieldKey> 转换为 List<String>
        List<String> fields = fieldKeys.stream()
                                      .map(DSFieldKey::toFullName)
                                      .collect(Collectors.toList());

        Set<List<String>> valueItems = filter.getItems();
        
        // One matching combination is enough; a filter with no combinations matches no row.
        for (List<String> valueCombination : valueItems) {
            if (matchesValueCombination(dataRow, fields, valueCombination)) {
                return true;
            }
        }
        
        return false;
    }

    private static boolean matchesValueCombination(Map<String, Object> dataRow, 
                                                 List<String> fields, 
                                                 List<String> valueCombination) {
        // Values are matched by position, so each combination needs at least as many values as
        // there are fields.
        for (int i = 0; i < fields.size(); i++) {
            String field = fields.get(i);
            String expectedValue = valueCombination.get(i);
            // A missing or null field compares as an empty string. Example: the row {a=5} with
            // fields [a, b] matches the combination ["5", ""].
            String actualValue = dataRow.get(field) != null ? dataRow.get(field).toString() : "";
            
            if (!actualValue.equals(expectedValue)) {
                return false;
            }
        }
        return true;
    }
    
}
