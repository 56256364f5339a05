// Stand-in for the host platform's form data source: a business object shown on a form page.
package com.kingdee.abi.common.cache;

public class FormDataSource extends AbstractDataSource {

    private final String bizTag;

    private final String appId;

    private final String pageId;

    public FormDataSource(String bizTag, String appId, String pageId) {
        this.bizTag = bizTag;
        this.appId = appId;
        this.pageId = pageId;
    }

    public String getBizTag() {
        return bizTag;
    }

    public String getAppId() {
        return appId;
    }

    public String getPageId() {
        return pageId;
    }
}
