// Stand-in for the host platform's QingMeta field: key, owning entity, name, type and custom info.
package kd.bos.entity.qing;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class Field {

    private final String entity;

    private final String key;

    private final LocaleString name;

    private final int fieldType;

    private final String refEntity;

    private Map<String, LocaleString> enumItems;

    private boolean hide;

    private boolean supportOrm = true;

    private boolean supportQingDataModel = true;

    private final Map<String, Object> customInfo = new HashMap<String, Object>();

    public Field(String entity, String key, LocaleString name, int fieldType, String refEntity) {
        this.entity = entity;
        this.key = key;
        this.name = name;
        this.fieldType = fieldType;
        this.refEntity = refEntity;
    }

    public String getEntity() {
        return entity;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    /** The localized name, or the key when there is none. */
    public String getAlias() {
        return name == null ? key : name.getLocaleValue();
    }

    public int getFieldType() {
        return fieldType;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public Map<String, LocaleString> getEnumItems() {
        return enumItems;
    }

    public void setEnumItems(Map<String, LocaleString> enumItems) {
        this.enumItems = enumItems;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isSupportOrm() {
        return supportOrm;
    }

    public boolean isSupportQingDataModel() {
        return supportQingDataModel;
    }

    public void addCustomInfo(String key, Object value) {
        customInfo.put(key, value);
    }

    public Object getCustomInfo(String key) {
        return customInfo.get(key);
    }
}
