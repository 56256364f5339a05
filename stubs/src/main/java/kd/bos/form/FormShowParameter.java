// Stand-in for the host platform's parameters for showing a form to the user.
package kd.bos.form;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {

    private String appId;
    private String pageId;
    private String formId;
    private String caption;
    private final Map<String, Object> customParams = new HashMap<String, Object>();
    private final OpenStyle openStyle = new OpenStyle();

    public static FormShowParameter fromJsonString(String json) {
        FormShowParameter parameter = new FormShowParameter();
        if (json != null) {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            JsonElement appId = object.get("appId");
            parameter.appId = appId == null || appId.isJsonNull() ? null : appId.getAsString();
        }
        return parameter;
    }

    /** Nothing is left to initialise once parsed. */
    public void endInit() {
    }

    public String getAppId() {
        return appId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams.putAll(customParams);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }
}
