// Stand-in for the host platform's form show parameter, read from its JSON form.
package kd.bos.form;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class FormShowParameter {

    private String appId;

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
}
