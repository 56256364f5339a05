// Stand-in for the host platform's collector of distinct field values.
package com.kingdee.abi.datasource.spec;

import java.util.List;

public interface IDistinctValueCollecter {

    void collect(List<Object> values);
}
