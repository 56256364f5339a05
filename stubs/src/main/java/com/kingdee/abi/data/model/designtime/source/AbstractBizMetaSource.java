// Stand-in for the host platform's business-metadata source.
package com.kingdee.abi.data.model.designtime.source;

import com.kingdee.abi.data.model.designtime.AbstractSource;

public abstract class AbstractBizMetaSource extends AbstractSource {
}
