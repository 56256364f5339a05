/*
 * Keys of the parameter map given to prepareParamDatas. Each row processor casts the value to its
 * expected type, for example Scene for PROCESS_SCENE.
 */
package kd.bos.mservice.abi.extension.common;

public interface ProcessorParamName {
    String RUNTIME_ENTITY = "runtimeEntity";
    String FLEX_FIELDS = "flexFields";
    String ITEM_CLASS_FIELDS = "itemClassFields";

    String ENTITY_NUMBER = "entityNumber";
    String APPID = "appId";
    String PAGEID = "pageId";
    String PROCESS_SCENE = "Scene";
    String QING_META = "qingMeta";
    String META_INFO = "metaInfo";
}
