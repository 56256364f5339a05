// Stand-in for the platform's multi-language text reference.
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {

    private final String defaultValue;

    private final String key;

    private final String resourceID;

    public MultiLangEnumBridge(String defaultValue, String key, String resourceID) {
        this.defaultValue = defaultValue;
        this.key = key;
        this.resourceID = resourceID;
    }

    @Override
    public String toString() {
        return defaultValue + " [" + resourceID + ":" + key + "]";
    }
}
