/*
 * Registers an instance of this class with ResourceOperatorRegistry for the CARD_CTRL resource
 * type.
 */
package kd.bos.mservice.abi.imexport.integration.cardctrl;

import com.kingdee.abi.resource.model.ResourceType;
import com.kingdee.abi.resource.operator.ResourceOperatorRegistry;

/**
 * 卡片控件导入导出：注册卡片控件的资源内容处理
 */
public class CardCtrlImExportRegister {

    /**
     * Private, so instances come only from regist.
     */
    private CardCtrlImExportRegister() {
    }

    public static void regist() {
        ResourceOperatorRegistry.register(ResourceType.CARD_CTRL, new CardCtrlImExportRegister());
    }
}
