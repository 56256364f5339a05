/*
 * Iterates the rows of a multidimensional data source for one runtime entity. It wraps an
 * MDDQueryIterator and passes each raw row through the inherited calculate-and-filter step. The
 * constructor gets the service from the entity's source and collects the nodes to query: a grouped
 * property adds its group's runtime node once, and an ungrouped property adds itself. hasNext does
 * the fetching and caches the next accepted row, which next returns, so hasNext must be called
 * before each next.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.domain.source.AbstractDataSourceIterator;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeParild;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abi.data.model.ERPMDDSource;

public class ERPCloudMDDDataSourceIterator extends AbstractDataSourceIterator {
    /**
     * 相关的多维表服务接口
     */
    private IERPMDDService imddService;
    
    private boolean isAlwaysFalse = false;
    
    private ERPMDDSource erpmddSource;
    
    /**
     * Holds the row accepted by the latest hasNext; calling next again returns the same row.
     */
    private Map<String, Object> oneRowData = null;
    
    private AbstractDataSourceIterator dataSourceIterator;

    public ERPCloudMDDDataSourceIterator(UserContext userContext, RuntimeEntity runtimeEntity,String tag,boolean isDistinct, boolean isPreview) throws AbstractSourceException {
        super(userContext, runtimeEntity);
        
        this.erpmddSource = (ERPMDDSource)runtimeEntity.getSource();
        
        this.imddService = MDDServiceHelper.getService(userContext, erpmddSource,tag, isPreview);
        
        //将各维度属性输出到返回行中
        List<RuntimeProperty> selectedPriProperties = runtimeEntity.getSelectedPriProperties();
        
        Map<String, RuntimeParild> allParildMap = runtimeEntity.getAllParildMap();
        
        Map<String, Map<String, RuntimeProperty>> pcdWithPropertyMap = new HashMap<>();
        
        Set<String> selectNodes = new HashSet<String>();
        
        Map<String, Object> selectNodeObjects = new HashMap<String, Object>();
        
        for(RuntimeProperty runtimeProperty : selectedPriProperties) {
            String pcdName = runtimeProperty.getGroup();

            if(pcdName != null) {
                RuntimeParild runtimeParild = allParildMap.get(pcdName);
                Map<String, RuntimeProperty> pcdPropertyMap = pcdWithPropertyMap.get(pcdName);
                // Only the first property of a group registers the group's node; later properties
                // of that group just join its map.
                if(pcdPropertyMap == null) {
                    pcdPropertyMap = new HashMap<>();
                    pcdWithPropertyMap.put(pcdName, pcdPropertyMap);
                    selectNodes.add(runtimeParild.getAssociateName());
                    selectNodeObjects.put(runtimeParild.getAssociateName(), runtimeParild);
                }

                // Keyed by the group name, so each group's map holds a single entry: the last
                // property seen for that group.
                pcdPropertyMap.put(pcdName, runtimeProperty);
            }else {
                // Ungrouped properties are queried directly under their own associate name.
                selectNodes.add(runtimeProperty.getAssociateName());
                selectNodeObjects.put(runtimeProperty.getAssociateName(), runtimeProperty);
            }
        }
        
        // Both collections are keyed by associate name. The distinct flag is passed straight to
        // the query iterator.
        dataSourceIterator = new MDDQueryIterator(userContext, runtimeEntity, imddService, selectNodes, selectNodeObjects,isDistinct);
    }

    @Override
    public boolean hasNext() throws InterruptedException, AbstractSourceException {
        if (isAlwaysFalse) {
            return false;
        }
        if (dataSourceIterator == null) {
            return false;
        }
        boolean cellIteratorHasNext = false;
        do{
            // Raw rows are pulled until one survives calculation and filtering, and rows for which
            // the helper returns null are dropped. Example: if r1 is filtered out and r2 is kept,
            // a single hasNext consumes both and caches r2.
            cellIteratorHasNext = dataSourceIterator.hasNext();

            if(cellIteratorHasNext) {
                Map<String, Object> primaryRowData = dataSourceIterator.next();
                oneRowData = getRowDataAfterCalculateAndFilter(primaryRowData, runtimeEntity);

                if (oneRowData != null) {
                    return cellIteratorHasNext;
                }
            }
        }while(cellIteratorHasNext);
        // Reached only when the inner iterator is exhausted, so this returns false.
        return cellIteratorHasNext;
    }

    @Override
    public Map<String, Object> next() throws AbstractSourceException {
        return oneRowData;
    }

    @Override
    public void close() {
        if (dataSourceIterator != null) {
            try {
                dataSourceIterator.close();
            } catch (Exception e) {
                // A failure while closing is logged and not rethrown, so close itself never
                // throws.
                LogUtil.error("failed to call cellIterator.close(),cause by "+e.getMessage(),e);
            }
        }
    }
    
}
