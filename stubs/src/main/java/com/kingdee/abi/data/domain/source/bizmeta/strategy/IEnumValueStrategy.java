// Stand-in for the host platform's enum display-value strategy.
package com.kingdee.abi.data.domain.source.bizmeta.strategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

import java.util.Map;

public interface IEnumValueStrategy extends ICustomStrategy {

    String handEnumValue(Map<String, String> enumValueMap, String columnValue);
}
