/*
 * Packs the foreign-key members picked in a linkage into one JSON string, together with data about
 * the target form, and clears session-stored members by key. storeLinkageForeignKeys puts the
 * members either inline or in the user session under a random UUID key, depending on their count.
 * It adds the form's primary-key type and, for a control-bound form data source, its page id and
 * app id. deleteLinkageForeignKeys removes the session entry named by such a key.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.common.cache.FormDataSource;
import com.kingdee.abi.common.session.IUserSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.common.strategy.linkage.ILinkageStrategy;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.mservice.abi.bill.data.FormMserviceUtil;
import kd.bos.mservice.abi.util.IntegratedHelperImpl;
import kd.bos.mservice.abi.util.LinkageFormInfoHelper;

public class LinkageStrategyImpl implements ILinkageStrategy {
    /**
     * JSON key whose value is itself a JSON map holding the members and the isStoredMember flag;
     * the fields below are the other keys of the result map.
     */
    private static String FOREIGN_KEY_MEMBER = "foreignKeyMember";

    private static String MEMBER = "members";
    private static String IS_STORED_MEMBER = "isStoredMember";
    private static String PAGE_ID = "pageId";
    private static String APP_ID = "appId";
    private static String PK_DATA_TYPE = "pkDataType";

    @Override
    public void deleteLinkageForeignKeys(String storeKey) {
        if (null != storeKey) {
            SessionUtil.remove(storeKey);
        }
    }

    @Override
    public String storeLinkageForeignKeys(Set<Object> allMembers, String foreignKeyMetaFieldFullName, String bizUiId, String tag) {
        IUserSession qingSession = SessionUtil.getUserSessionImpl();
        Map<String, String> linkageData = new HashMap<>(8);
        Map<String, String> foreignKeyMap = new HashMap<>(2);
        // More than 100 members go to the session and the payload carries only the UUID key: 101
        // members are stored, while exactly 100 stay inline. IS_STORED_MEMBER tells a reader which
        // case applies.
        if (allMembers.size() > 100) {
            // 超过100存session
            String cacheKey = UUID.randomUUID().toString();
            SessionUtil.set(cacheKey, JsonUtil.encodeToString(allMembers));
            foreignKeyMap.put(MEMBER, cacheKey);
            foreignKeyMap.put(IS_STORED_MEMBER, "true");
        } else {
            foreignKeyMap.put(MEMBER, JsonUtil.encodeToString(allMembers));
            foreignKeyMap.put(IS_STORED_MEMBER, "false");
        }
        linkageData.put(FOREIGN_KEY_MEMBER, JsonUtil.encodeToString(foreignKeyMap));

        // bizUiId must be a JSON object; its form id drives the primary-key type lookup below.
        Map<String, String> bizUiIdMap = JsonUtil.decodeFromString(bizUiId, HashMap.class);
        String formId = bizUiIdMap.get(LinkageFormInfoHelper.FORM_ID);
        // Kept as "Long" when the lookup throws, so a failed lookup is logged and does not abort
        // storing.
        String pkDataType = "Long";
        try {
            pkDataType = IntegratedHelperImpl.getEntityPrimaryDataType(formId);
        } catch (Exception e) {
            LogUtil.error("load primary key type error, formId:" + formId, e);
        }
        linkageData.put(PK_DATA_TYPE, pkDataType);
        
        // Page and app ids are added only when bizUiId has a non-empty CtrKey and the session
        // cache for this tag holds a FormDataSource.
        if (StringUtils.isNotEmpty(bizUiIdMap.get("CtrKey"))) {
            AbstractDataSource dataSource = qingSession.getCache(AbstractDataSource.getCacheKey(tag), AbstractDataSource.class);
            if (dataSource instanceof FormDataSource) {
                String bizTag = ((FormDataSource) dataSource).getBizTag();
                String appId;
                try {
                    appId = FormMserviceUtil.getAppId(bizTag);
                } catch (Exception e) {
                    // If resolving the app from the data source's bizTag throws, the AppId carried
                    // in bizUiId is used instead.
                    appId = bizUiIdMap.get("AppId");
                }
                linkageData.put(PAGE_ID, ((FormDataSource) dataSource).getPageId());
                linkageData.put(APP_ID, appId);
            }
        }
        return JsonUtil.encodeToString(linkageData);
    }

    @Override
    public String storeLinkageForeignKeysForDetailData(Set<Object> foreignKeys, String foreignKeyMetaFieldFullName, String bizUiId, String tag) {
        // Detail data is stored exactly like ordinary linkage members.
        return this.storeLinkageForeignKeys(foreignKeys, foreignKeyMetaFieldFullName, bizUiId, tag);
    }

    @Override
    public List<String> getDisplayNameByBizUiId(List<String> bizUiIdList, String tag) {
        return LinkageFormInfoHelper.getDisplayNameByBizUiId(bizUiIdList, tag);
    }

    /**
     * The interface's class name serves as this strategy's id.
     */
    public String getId() {
        return ILinkageStrategy.class.getName();
    }


}
