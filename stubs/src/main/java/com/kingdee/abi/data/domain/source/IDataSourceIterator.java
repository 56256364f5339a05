// Stand-in for the host platform's row iterator of a source domain.
package com.kingdee.abi.data.domain.source;

import com.kingdee.abi.data.exception.AbstractSourceException;

import java.util.Map;

public interface IDataSourceIterator {

    boolean hasNext() throws InterruptedException, AbstractSourceException;

    Map<String, Object> next() throws AbstractSourceException;

    void close();
}
