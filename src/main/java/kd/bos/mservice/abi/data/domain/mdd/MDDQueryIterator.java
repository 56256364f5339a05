/*
 * Turns a runtime entity's pushdown filter into include and exclude DiscreteFilters, runs one
 * query on the multidimensional service in the constructor, then converts each returned cell row
 * into a map keyed by the entity's field names. hasNext does the fetching and conversion and
 * stores the row. next only returns it, so hasNext must precede each next. When no row can match,
 * cellIterator stays null and hasNext reports false. Service failures are wrapped as
 * DataSourceBizException for MDDBizException and as ERPCloudMDDAPIException for anything else.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.domain.source.AbstractDataSourceIterator;
import com.kingdee.abi.data.domain.source.mdd.ICellIterator;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.DataSourceBizException;
import com.kingdee.abi.data.exception.mdd.MDDBizException;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeParild;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.runtime.mdd.AbstractFilter;
import com.kingdee.abi.data.model.runtime.mdd.DiscreteFilter;
import com.kingdee.abi.data.model.runtime.mdd.Measure;
import com.kingdee.abi.data.model.runtime.mdd.Member;
import com.kingdee.abi.data.util.OutputDataTypeUtils;
import com.kingdee.abi.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abi.data.exception.ERPCloudMDDAPIException;

public class MDDQueryIterator extends AbstractDataSourceIterator {

    /**
     * Built in the constructor from the pushdown filter and passed to the query.
     */
    private HashSet<AbstractFilter> filters;
    /**
     * Left null when an equality filter leaves no possible value, and hasNext then returns false
     * at once.
     */
    private ICellIterator<Map<String, Member>> cellIterator;
    /**
     * The row converted by the last hasNext call; it is null once rows run out.
     */
    private Map<String, Object> primaryRowData;
    /**
     * Maps each selected node name to a RuntimeParild (a dimension) or a RuntimeProperty (a
     * measure).
     */
    private Map<String, Object> selectedNodes;
    private IERPMDDService imddService;

    public MDDQueryIterator(UserContext userContext, RuntimeEntity runtimeEntity, IERPMDDService imddService,
            Set<String> selectNodes, Map<String, Object> selectNodeObjects, boolean distinct)
            throws AbstractSourceException {
        super(userContext, runtimeEntity);
        this.imddService = imddService;

        String cubeId = runtimeEntity.getAssociateName();

        // The pushdown filter must implement IMDDFilter; a null filter means the query runs with
        // no member filters.
        IMDDFilter mddFilter = (IMDDFilter) runtimeEntity.getPushdownableFilter();

        // 处理下推的过滤条件
        filters = new HashSet<AbstractFilter>();
        if (mddFilter != null) {
            // Set before collecting, because child nodes receive the service from this node.
            mddFilter.setService(imddService);
            Map<String, Set<Object>> equalValueMap = new HashMap<String, Set<Object>>();
            Map<String, Set<Object>> notEqualValueMap = new HashMap<String, Set<Object>>();
            mddFilter.collectPushDownFilterlValue(equalValueMap, notEqualValueMap);

            // 处理"="过滤条件
            Set<String> equalFilterSet = new HashSet<String>();
            equalFilterSet.addAll(equalValueMap.keySet());
            // 排除掉同时又有 ="A" 和 !="A" 的情况
            equalFilterSet.removeAll(notEqualValueMap.keySet());

            // Resolves a filtered field to its property, then through the property's group to the
            // dimension it belongs to.
            Map<String, RuntimeProperty> allPriPropertyMap = runtimeEntity.getSelectedPriAssociatePropertyMap();
            Map<String, RuntimeParild> allParildMap = runtimeEntity.getAllParildMap();
            for (String equalFilter : equalFilterSet) {
                RuntimeProperty runtimeProperty = allPriPropertyMap.get(equalFilter);
                if (runtimeProperty == null)
                    continue;

                String runtimePropertyName = runtimeProperty.getName();
                String pcdname = runtimeProperty.getGroup();
                RuntimeParild runtimeParild = allParildMap.get(pcdname);

                // Only filters on a dimension's id or parent-id field become member filters;
                // filters on other fields are not sent with the query.
                if (!runtimeParild.getIdField().equals(runtimePropertyName)
                        && !runtimeParild.getParentIdField().equals(runtimePropertyName))
                    continue;

                Set<Object> selectedValues = equalValueMap.get(equalFilter);
                // An empty set comes from conflicting equalities, e.g. x="A" AND x="B" intersects
                // to nothing. No row can match, so the constructor returns before querying and
                // discards the filters built so far.
                if (selectedValues == null || selectedValues.isEmpty()) {
                    // if returns nothing in this condition, default return Null
                    cellIterator = null;
                    return;
                }

                // Values are sent as strings; a null value stays a null entry.
                List<String> selected = new ArrayList<String>();
                for (Object selectedValue : selectedValues) {
                    if (selectedValue != null) {
                        selected.add(selectedValue.toString());
                    } else {
                        selected.add(null);
                    }
                }

                // Keyed by the dimension's associate name, which is the name the service knows the
                // dimension by.
                DiscreteFilter discreteFilter = new DiscreteFilter(runtimeParild.getAssociateName());
                discreteFilter.setSelected(selected);
                filters.add(discreteFilter);
            }

            // 处理"!="过滤条件
            Set<String> notEquaFilterSet = new HashSet<String>();
            // "!=" filters are handled the same way, but become exclusion lists.
            notEquaFilterSet.addAll(notEqualValueMap.keySet());
            // 排除掉同时又有 ="A" 和 !="A" 的情况
            notEquaFilterSet.removeAll(equalValueMap.keySet());
            for (String notEqualFilter : notEquaFilterSet) {
                RuntimeProperty runtimeProperty = allPriPropertyMap.get(notEqualFilter);
                if (runtimeProperty == null)
                    continue;

                String runtimePropertyName = runtimeProperty.getName();
                String pcdname = runtimeProperty.getGroup();
                RuntimeParild runtimeParild = allParildMap.get(pcdname);
                if (!runtimeParild.getIdField().equals(runtimePropertyName)
                        && !runtimeParild.getParentIdField().equals(runtimePropertyName))
                    continue;

                Set<Object> selectedValues = notEqualValueMap.get(notEqualFilter);
                if (selectedValues == null) {
                    // never run into here
                    cellIterator = null;
                    return;
                }

                List<String> selected = new ArrayList<String>();
                for (Object selectedValue : selectedValues) {
                    if (selectedValue != null) {
                        selected.add(selectedValue.toString());
                    } else {
                        selected.add(null);
                    }
                }

                DiscreteFilter discreteFilter = new DiscreteFilter(runtimeParild.getAssociateName());
                // Marks the selected members as ones to leave out rather than keep.
                discreteFilter.setExclude(true);
                discreteFilter.setSelected(selected);
                filters.add(discreteFilter);
            }
        }

        selectedNodes = selectNodeObjects;

        try {
            List<String> dimensions = new ArrayList<String>();
            List<String> measures = new ArrayList<String>();
            // Names whose object is neither RuntimeParild nor RuntimeProperty are skipped, and
            // names missing from selectNodeObjects are skipped the same way.
            for (String selectNode : selectNodes) {
                if (selectNodeObjects.get(selectNode) instanceof RuntimeParild) {
                    dimensions.add(selectNode);
                } else if (selectNodeObjects.get(selectNode) instanceof RuntimeProperty) {
                    measures.add(selectNode);
                }
            }

            cellIterator = imddService.query(cubeId, dimensions, measures, filters, distinct);
        } catch (MDDBizException e) {
            throw new DataSourceBizException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ERPCloudMDDAPIException("failed to call imddService.query() , cause by " + e.getMessage(), e);
        }
    }

    /**
     * Pulls one cell row and maps it onto field names. Each dimension fills three fields and each
     * measure fills one.
     */
    @Override
    public boolean hasNext() throws InterruptedException, AbstractSourceException {
        boolean cellIteratorHasNext = false;
        try {
            if (cellIterator != null) {
                cellIteratorHasNext = cellIterator.hasNext();
            }
        } catch (MDDBizException e) {
            throw new DataSourceBizException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ERPCloudMDDAPIException("failed to call cellIterator.hasNext() ,cause by " + e.getMessage(), e);
        }

        if (cellIteratorHasNext) {
            Map<String, Member> oneRowForCell = null;
            try {
                oneRowForCell = cellIterator.next();
			} catch (MDDBizException e) {
				throw new DataSourceBizException(e.getMessage(), e);
			} catch (Exception e) {
				throw new ERPCloudMDDAPIException("failed to call cellIterator.next() ,cause by " + e.getMessage(), e);
			}
            
            // Capacity is the column count with load factor 1, so that many entries fit without
            // resizing.
            primaryRowData = new HashMap<String, Object>(runtimeEntity.getColumnSize(), 1);
            for (Map.Entry<String, Object> selectedNodeEntry : selectedNodes.entrySet()) {
                Object selectedNodeObject = selectedNodeEntry.getValue();
                if (selectedNodeObject instanceof RuntimeParild) {
                    RuntimeParild runtimeParild = (RuntimeParild) selectedNodeObject;

                    String idField = runtimeParild.getIdField();
                    String parentIdField = runtimeParild.getParentIdField();
                    String displayField = runtimeParild.getDefaultDisplayField();
                    // Cell rows are keyed by associate name. The id, parent id and display values
                    // all come from the service, and a missing member leaves those keys absent
                    // from the row.
                    Member member = oneRowForCell.get(runtimeParild.getAssociateName());
					if (member != null) {
						primaryRowData.put(idField, imddService.getDisplayIdValueFromMember(member));
						primaryRowData.put(parentIdField, imddService.getDisplayParentIdValueFromMember(member));
						primaryRowData.put(displayField, imddService.getDisplayValueFromMember(member));
					}
                } else if (selectedNodeObject instanceof RuntimeProperty) {
                    RuntimeProperty runtimeProperty = (RuntimeProperty) selectedNodeObject;

                    // A measure's display name is converted to the property's input data type
                    // before it is stored under the property name.
                    Measure member = (Measure) oneRowForCell.get(runtimeProperty.getAssociateName());
					if (member != null) {
						primaryRowData.put(runtimeProperty.getName(),
								OutputDataTypeUtils.handle(runtimeProperty.getInputDataType(), member.getDisplayName()));
					}
                }
            }
        } else {
            // Cleared so that next returns null after the last row.
            primaryRowData = null;
        }
        return cellIteratorHasNext;
    }

    @Override
    public Map<String, Object> next() throws AbstractSourceException {
        return primaryRowData;
    }

    @Override
    public void close() {
        // Errors on close are only logged, so close itself does not throw them.
        if (cellIterator != null) {
            try {
                cellIterator.close();
            } catch (Exception e) {
                LogUtil.error(e.getMessage(), e); 
            }
        }
    }

}
