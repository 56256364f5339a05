// Stand-in for the host platform's extension point for business button permissions.
package com.kingdee.abi.api;

import com.kingdee.abi.api.model.ButtonEnum;

import java.util.Map;

public interface IBizBtnPermExtensionPlugin {

    boolean hasPermission(String userId, String refAppId, String bizTag, String ctrlKey, String filterJson,
            ButtonEnum buttonEnum, Map<String, Object> customParams);
}
