// Stand-in for the host platform's unite data set: forward-only rows read by column.
package com.kingdee.abi.data.domain.source.dataset;

import com.kingdee.abi.datasource.meta.DataType;

public interface IQingUniteDataSet {

    boolean next();

    Object readColumnData(int columnIndex, DataType dataType);

    Object readColumnData(String columnName, DataType dataType);

    boolean checkFieldExist(String fieldName);
}
