// Stand-in for the host platform's domain base class; IDataSourceCreator creates the data sources of a table.
package com.kingdee.abi.domain;

public abstract class AbstractDomain {

    public interface IDataSourceCreator {
    }
}
