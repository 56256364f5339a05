/*
 * Turns operation-log objects into the platform's OpLogAppInfo and passes them to
 * LogServiceHelper.addLog. Both addLog overloads fill the same name, description, parameters and
 * business object id. They differ only in BizAppID: the one-argument form always uses the "qing"
 * app number, while the other looks up the given app id. convertMultiLangObject rebuilds each
 * multi-language text as the platform's bridge type, taking its resource id from the project name.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.strategy.oplog.IOpLogStrategy;
import com.kingdee.abi.oplog.model.OpLogBO;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.servicehelper.log.LogServiceHelper;

public class OpLogStrategyImpl implements IOpLogStrategy {

    private static String QING_APP_NUMBER = "83bfebc800003aac";
    private static String QING_RPT_APP_NUMBER = "2B922Z2GPK/0";
    private static String QING_MODELER_APP_NUMBER = "2HO9+DXJ5J4Y";

    /**
     * Maps the app ids accepted by addLog(opLogBO, appId) to the app numbers written to the log.
     */
    private static final Map<String, String> APP_NUMBER_MAP;

    static {
        APP_NUMBER_MAP = new HashMap<>(16);
        APP_NUMBER_MAP.put("qing", QING_APP_NUMBER);
        APP_NUMBER_MAP.put("qing_rpt", QING_RPT_APP_NUMBER);
        APP_NUMBER_MAP.put("qing_modeler", QING_MODELER_APP_NUMBER);
    }

    public String getId() {
        return IOpLogStrategy.class.getName();
    }

    @Override
    public void addLog(OpLogBO opLogBO) {
        // 应用id默认采用‘轻分析’应用id
        OpLogAppInfo opLogAppInfo = new OpLogAppInfo();
        opLogAppInfo.setBizAppID(QING_APP_NUMBER);
        opLogAppInfo.setOpName(opLogBO.getOpName().getKey(), convertMultiLangObject(opLogBO.getOpName()));
        // Description parameters are passed as a String array in list order.
        opLogAppInfo.setOpDesc(convertMultiLangObject(opLogBO.getOpDesc()), opLogBO.getOpDescParams().toArray(new String[0]));
        opLogAppInfo.setBizObjID(opLogBO.getBizObjId());
        LogServiceHelper.addLog(opLogAppInfo);
    }

    @Override
    public void addLog(OpLogBO opLogBO, String appId) {
        OpLogAppInfo opLogAppInfo = new OpLogAppInfo();
        // An app id that is absent from the map, including null, falls back to the "qing" number;
        // "qing_rpt" gets its own constant.
        opLogAppInfo.setBizAppID(APP_NUMBER_MAP.get(appId) != null ? APP_NUMBER_MAP.get(appId) : QING_APP_NUMBER);
        opLogAppInfo.setOpName(opLogBO.getOpName().getKey(), convertMultiLangObject(opLogBO.getOpName()));
        opLogAppInfo.setOpDesc(convertMultiLangObject(opLogBO.getOpDesc()), opLogBO.getOpDescParams().toArray(new String[0]));
        opLogAppInfo.setBizObjID(opLogBO.getBizObjId());
        LogServiceHelper.addLog(opLogAppInfo);
    }

    private MultiLangEnumBridge convertMultiLangObject(com.kingdee.abi.common.i18n.model.MultiLangEnumBridge qingMultiLang) {
        String resPath = qingMultiLang.getProjectName().getValue();
        // The resource id is the second "/"-separated segment, so "x/y" yields "y"; a value with
        // no "/" throws ArrayIndexOutOfBoundsException.
        String[] resPathSplit = resPath.split("/");
        String resourceID = resPathSplit[1];
        return new MultiLangEnumBridge(qingMultiLang.getDefaultValue(), qingMultiLang.getKey(), resourceID);

    }
}
