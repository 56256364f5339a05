// Stand-in for the host platform's data-source writer: takes extracted rows.
package com.kingdee.abi.datasource.spec;

public interface IDataSourceWriter {

    void write(Object[] row);
}
