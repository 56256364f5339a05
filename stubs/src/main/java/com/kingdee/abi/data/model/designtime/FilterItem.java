// Stand-in for the host platform's design-time filter condition (read from JSON); IN / NOT_IN values are JSON arrays.
package com.kingdee.abi.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

public class FilterItem {

    public enum CompareOp {
        EQUAL, NOT_EQUAL, NULL, NOT_NULL, IN, NOT_IN, VARIABALE_MATCH, CUSTOM_VARIABALE_MATCH
    }

    public enum LogicOp {
        AND, OR
    }

    private String proprety;
    private String value;
    private CompareOp compareOp;
    /** How this item joins the items before it. */
    private LogicOp logicOp;

    public FilterItem() {
    }

    /** An item joined to the items before it by AND. */
    public FilterItem(String proprety, CompareOp compareOp, String value) {
        this.proprety = proprety;
        this.compareOp = compareOp;
        this.value = value;
    }

    public String getProprety() {
        return proprety;
    }

    public String getValue() {
        return value;
    }

    public CompareOp getCompareOp() {
        return compareOp;
    }

    /** How the item joins the items before it: AND unless set. */
    public LogicOp getLogicOp() {
        return logicOp == null ? LogicOp.AND : logicOp;
    }

    /** The first list followed by the second; the second list's first item joins with the given operator. */
    public static List<FilterItem> appendFilterItem(List<FilterItem> first, List<FilterItem> second, LogicOp logicOp) {
        List<FilterItem> result = new ArrayList<FilterItem>();
        if (first != null) {
            result.addAll(first);
        }
        if (second != null) {
            for (int i = 0; i < second.size(); i++) {
                FilterItem item = second.get(i);
                if (i == 0 && !result.isEmpty()) {
                    FilterItem joined = new FilterItem();
                    joined.proprety = item.proprety;
                    joined.value = item.value;
                    joined.compareOp = item.compareOp;
                    joined.logicOp = logicOp;
                    item = joined;
                }
                result.add(item);
            }
        }
        return result;
    }
}
