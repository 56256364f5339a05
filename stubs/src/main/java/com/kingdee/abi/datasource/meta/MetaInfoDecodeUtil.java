// Stand-in for the host platform's meta info codec: JSON.
package com.kingdee.abi.datasource.meta;

import com.kingdee.abi.util.JsonUtil;

public final class MetaInfoDecodeUtil {

    private MetaInfoDecodeUtil() {
    }

    public static String encode(MetaInfo metaInfo) {
        return JsonUtil.encodeToString(metaInfo);
    }
}
