// Stand-in for the host platform's visitor of one entity as a data set.
package com.kingdee.abi.data.domain.visitor;

import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.model.filter.IPushdownFilter;
import com.kingdee.abi.datasource.spec.IDataIterator;
import com.kingdee.abi.datasource.spec.IDistinctValueCollecter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractEntityDataSourceVisitor {

    public abstract IDataIterator iterator() throws AbstractDataSourceException;

    public void doCollectDistinctValue(IDistinctValueCollecter valueCollecter, List<DSFieldKey> fields,
            List<DSFieldKey> exsitField, Set<IPushdownFilter> filters) throws AbstractDataSourceException, InterruptedException {
        collectDistinctValueWithIterator(iterator(), valueCollecter, fields, exsitField, filters);
    }

    /** Hands each distinct combination of the fields' values, over the filtered rows, to the collector. */
    protected void collectDistinctValueWithIterator(IDataIterator iterator, IDistinctValueCollecter valueCollecter,
            List<DSFieldKey> fields, List<DSFieldKey> exsitField, Set<IPushdownFilter> filters)
            throws AbstractDataSourceException, InterruptedException {
        Set<DSFieldKey> readFields = new LinkedHashSet<DSFieldKey>(fields);
        if (exsitField != null) {
            readFields.addAll(exsitField);
        }
        Set<List<Object>> seen = new HashSet<List<Object>>();
        try {
            iterator.init(readFields, filters, null);
            while (iterator.hasNextRow()) {
                Map<String, Object> row = iterator.nextRow();
                List<Object> values = new ArrayList<Object>(fields.size());
                for (DSFieldKey field : fields) {
                    values.add(row.get(field.toFullName()));
                }
                if (seen.add(values)) {
                    valueCollecter.collect(values);
                }
            }
        } finally {
            iterator.close();
        }
    }
}
