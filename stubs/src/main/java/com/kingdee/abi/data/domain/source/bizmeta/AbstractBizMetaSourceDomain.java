// Stand-in for the host platform's base of source domains over business metadata.
package com.kingdee.abi.data.domain.source.bizmeta;

import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;

public abstract class AbstractBizMetaSourceDomain extends AbstractDataSourceDomain {
}
