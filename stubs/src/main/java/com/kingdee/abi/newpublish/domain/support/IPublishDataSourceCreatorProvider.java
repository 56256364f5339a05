// Stand-in for the host platform's provider of data-source creators for published resources.
package com.kingdee.abi.newpublish.domain.support;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.domain.AbstractDomain;

public interface IPublishDataSourceCreatorProvider {

    AbstractDomain.IDataSourceCreator create(UserContext userContext, IDBExecutor dbExecutor, String tableId);
}
