package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.api.IBizBtnPermExtensionPlugin;
import com.kingdee.abi.api.model.ButtonEnum;

import java.util.Map;

/**
 * 业务按钮权限扩展校验默认实现
 */
public class BizBtnPermExtensionDefaultImpl implements IBizBtnPermExtensionPlugin {

    /**
     * 校验是否有业务按钮权限，默认实现始终有权限
     * @param userId        用户ID
     * @param refAppId      业务模块编码
     * @param bizTag        数据标签（业务对象编码）
     * @param ctrlKey       控件编码（触发校验动作的按钮编码）
     * @param filterJson    草稿数据json或者单据数据json
     * @param buttonEnum    按钮类型
     * @param customParams  扩展参数。当无权限时，自定义错误提示信息传到这里，会提示给用户
     *
     * @return true 有权限 false 无权限
     */
    @Override
    public boolean hasPermission(String userId, String refAppId, String bizTag, String ctrlKey, String filterJson, ButtonEnum buttonEnum, Map<String, Object> customParams) {
        // Used when no extension plugin is registered. It ignores every argument and never writes
        // customParams, so it never blocks an export.
        return true;
    }

}
