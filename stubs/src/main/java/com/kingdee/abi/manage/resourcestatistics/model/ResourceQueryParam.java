// Stand-in for the host platform's resource statistics query.
package com.kingdee.abi.manage.resourcestatistics.model;

import java.util.ArrayList;
import java.util.List;

public class ResourceQueryParam {

    private String order;

    private StatisticsField orderField;

    private final List<String> spaceIds = new ArrayList<String>();

    public ResourceQueryParam setOrder(String order) {
        this.order = order;
        return this;
    }

    public ResourceQueryParam setOrderField(StatisticsField orderField) {
        this.orderField = orderField;
        return this;
    }

    public List<String> getSpaceIds() {
        return spaceIds;
    }

    /** The ORDER BY clause of the query, for the statistics DAO. */
    public String toOrderBy() {
        if (orderField == null) {
            return "";
        }
        return " ORDER BY " + orderField.name() + ("DESC".equalsIgnoreCase(order) ? " DESC" : " ASC");
    }
}
