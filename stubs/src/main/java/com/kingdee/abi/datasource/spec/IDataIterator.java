// Stand-in for the host platform's row iterator over a data set.
package com.kingdee.abi.datasource.spec;

import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.model.filter.IPushdownFilter;

import java.util.Map;
import java.util.Set;

public interface IDataIterator {

    /** Selects the fields to read and the filters to apply; limit null means all rows. */
    void init(Set<DSFieldKey> fields, Set<IPushdownFilter> filters, Integer limit)
            throws AbstractDataSourceException, InterruptedException;

    boolean hasNextRow() throws AbstractDataSourceException, InterruptedException;

    Map<String, Object> nextRow() throws AbstractDataSourceException, InterruptedException;

    void close();
}
