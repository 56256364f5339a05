// Stand-in for the shared module's list-column receiver: keeps the latest columns pushed for each page in memory.
package kd.bos.mservice.abishared.ai.listmeta;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListMetaReceiver {

    private static final Map<String, Map<String, Object>> PAGE_COLUMNS = new ConcurrentHashMap<String, Map<String, Object>>();

    public void receive(String pageId, Map<String, Object> params) {
        PAGE_COLUMNS.put(pageId, new HashMap<String, Object>(params));
    }
}
