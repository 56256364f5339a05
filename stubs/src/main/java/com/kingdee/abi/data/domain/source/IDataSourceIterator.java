// Stand-in for the host platform's data-source iterator: the rows of an entity.
package com.kingdee.abi.data.domain.source;

import java.util.Iterator;

public interface IDataSourceIterator extends Iterator<Object[]> {
}
