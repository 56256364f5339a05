// Stand-in for the host platform's flex field detail: the values of a flex field's inner properties.
package kd.bos.entity.qing;

import java.util.LinkedHashMap;
import java.util.Map;

import com.kingdee.abi.util.JsonUtil;

public class FlexFieldDetail {

    /** Inner property name to value. */
    private final Map<String, Object> innerFlexPropDatas;

    /** Inner property names that hold primary keys. */
    private final java.util.Set<String> pkPropNames;

    /** Display label to display value, in order. */
    private final Map<String, String> displayValues;

    public FlexFieldDetail(Map<String, Object> innerFlexPropDatas, java.util.Set<String> pkPropNames, Map<String, String> displayValues) {
        this.innerFlexPropDatas = innerFlexPropDatas;
        this.pkPropNames = pkPropNames;
        this.displayValues = displayValues;
    }

    public Map<String, Object> getInnerFlexPropDatas() {
        return getInnerFlexPropDatas(false);
    }

    /** Primary key values only when asked for. */
    public Map<String, Object> getInnerFlexPropDatas(boolean needPkProperty) {
        Map<String, Object> result = new LinkedHashMap<String, Object>(innerFlexPropDatas);
        if (!needPkProperty) {
            result.keySet().removeAll(pkPropNames);
        }
        return result;
    }

    public String formateAsJson() {
        return JsonUtil.encodeToString(displayValues);
    }
}
