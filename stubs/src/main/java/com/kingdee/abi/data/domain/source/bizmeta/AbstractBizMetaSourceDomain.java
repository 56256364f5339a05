// Stand-in for the host platform's business-meta source domain base.
package com.kingdee.abi.data.domain.source.bizmeta;

import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;

public abstract class AbstractBizMetaSourceDomain extends AbstractDataSourceDomain {
}
