// Stand-in for the host platform's domain base; holds the data source creator contract.
package com.kingdee.abi.domain;

public abstract class AbstractDomain {

    public interface IDataSourceCreator {
    }
}
