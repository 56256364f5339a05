// Stand-in for the host platform's data-source close listener.
package com.kingdee.abi.datasource.spec;

import com.kingdee.abi.datasource.spec.qs.QingStorageWriterWrapper;

public interface IDataSourceCloseListener {

    void doCloseBefore(QingStorageWriterWrapper writerWrapper);
}
