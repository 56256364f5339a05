// Stand-in for the host platform's parameters for showing a form to the user.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {

    private String pageId;
    private String formId;
    private String caption;
    private final Map<String, Object> customParams = new HashMap<String, Object>();
    private final OpenStyle openStyle = new OpenStyle();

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
