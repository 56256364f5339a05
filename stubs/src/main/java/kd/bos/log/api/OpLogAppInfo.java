// Stand-in for the platform's operation-log record.
package kd.bos.log.api;

import java.util.Arrays;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo {

    private String bizAppID;

    private String opKey;

    private MultiLangEnumBridge opName;

    private MultiLangEnumBridge opDesc;

    private String[] opDescParams;

    private String bizObjID;

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setOpName(String opKey, MultiLangEnumBridge opName) {
        this.opKey = opKey;
        this.opName = opName;
    }

    public void setOpDesc(MultiLangEnumBridge opDesc, String[] opDescParams) {
        this.opDesc = opDesc;
        this.opDescParams = opDescParams;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public String getBizAppID() {
        return bizAppID;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    @Override
    public String toString() {
        return "app=" + bizAppID + ", op=" + opKey + " " + opName + ", desc=" + opDesc + " "
                + Arrays.toString(opDescParams) + ", object=" + bizObjID;
    }
}
