// Stand-in for the host platform's iterator over cube cells.
package com.kingdee.abi.data.domain.source.mdd;

import com.kingdee.abi.data.exception.mdd.AbstractMDDException;

public interface ICellIterator<T> {

    boolean hasNext() throws AbstractMDDException;

    T next() throws AbstractMDDException;

    void close() throws AbstractMDDException;
}
