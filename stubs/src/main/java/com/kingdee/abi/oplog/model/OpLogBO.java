// Stand-in for the host platform's operation-log entry.
package com.kingdee.abi.oplog.model;

import com.kingdee.abi.common.i18n.model.MultiLangEnumBridge;

import java.util.List;

public class OpLogBO {

    private final MultiLangEnumBridge opName;

    private final MultiLangEnumBridge opDesc;

    private final List<String> opDescParams;

    private final String bizObjId;

    public OpLogBO(MultiLangEnumBridge opName, MultiLangEnumBridge opDesc, List<String> opDescParams, String bizObjId) {
        this.opName = opName;
        this.opDesc = opDesc;
        this.opDescParams = opDescParams;
        this.bizObjId = bizObjId;
    }

    public MultiLangEnumBridge getOpName() {
        return opName;
    }

    public MultiLangEnumBridge getOpDesc() {
        return opDesc;
    }

    public List<String> getOpDescParams() {
        return opDescParams;
    }

    public String getBizObjId() {
        return bizObjId;
    }
}
