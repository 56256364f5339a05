// Stand-in for the host platform's filter that a data set applies while reading rows.
package com.kingdee.abi.datasource.model.filter;

import java.util.Map;

public interface IPushdownFilter {

    boolean match(Map<String, Object> row);
}
