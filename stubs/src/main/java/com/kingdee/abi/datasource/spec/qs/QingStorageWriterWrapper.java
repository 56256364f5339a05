// Stand-in for the host platform's storage writer wrapper: extra data entries by key.
package com.kingdee.abi.datasource.spec.qs;

import java.util.LinkedHashMap;
import java.util.Map;

public class QingStorageWriterWrapper {

    private final Map<String, String> extraData = new LinkedHashMap<String, String>();

    /** A later entry with the same key replaces the earlier one. */
    public void addExtraData(String key, String data) {
        extraData.put(key, data);
    }

    public Map<String, String> getExtraDatas() {
        return extraData;
    }
}
