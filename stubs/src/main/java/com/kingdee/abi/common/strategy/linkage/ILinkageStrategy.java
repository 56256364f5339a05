// Stand-in for the host platform's linkage strategy.
package com.kingdee.abi.common.strategy.linkage;

import com.kingdee.abi.common.strategy.ICustomStrategy;

import java.util.List;
import java.util.Set;

public interface ILinkageStrategy extends ICustomStrategy {

    void deleteLinkageForeignKeys(String storeKey);

    String storeLinkageForeignKeys(Set<Object> allMembers, String foreignKeyMetaFieldFullName, String bizUiId, String tag);

    String storeLinkageForeignKeysForDetailData(Set<Object> foreignKeys, String foreignKeyMetaFieldFullName, String bizUiId, String tag);

    List<String> getDisplayNameByBizUiId(List<String> bizUiIdList, String tag);
}
