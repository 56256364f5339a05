// Stand-in for the host platform's QingMeta entry entity: key, name, parent and primary key field.
package kd.bos.entity.qing;

import kd.bos.dataentity.entity.LocaleString;

public class EntryEntity {

    private final String key;

    private final LocaleString name;

    private final String parentKey;

    private final String pkFieldName;

    public EntryEntity(String key, LocaleString name, String parentKey, String pkFieldName) {
        this.key = key;
        this.name = name;
        this.parentKey = parentKey;
        this.pkFieldName = pkFieldName;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    public String getParentKey() {
        return parentKey;
    }

    public String getPkFieldName() {
        return pkFieldName;
    }
}
