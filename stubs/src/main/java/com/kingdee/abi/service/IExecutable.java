// Stand-in for the host platform's interface of a service that reads through a data source creator.
package com.kingdee.abi.service;

import com.kingdee.abi.domain.AbstractDomain;

public interface IExecutable {

    void setDataSourceCreator(AbstractDomain.IDataSourceCreator dataSourceCreator);
}
