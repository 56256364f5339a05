// Stand-in for the host platform's writer of data-set rows.
package com.kingdee.abi.datasource.spec;

import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;

public interface IDataSourceWriter {

    void writeData(Object[] row) throws DataSourcePersistenceException, InterruptedException;

    void finishWriteData() throws DataSourcePersistenceException;

    /** Ends the writer; a non-null exception means the written data is not to be kept. */
    void close(Exception exception);

    /** The listener runs before the writer closes after a successful write. */
    void addCloseListener(IDataSourceCloseListener listener);
}
