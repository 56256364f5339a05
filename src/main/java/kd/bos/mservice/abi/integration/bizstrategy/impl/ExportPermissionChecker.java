/*
 * Answers export permission questions for a report tag, using the data source cached in the user's
 * session under that tag. checkEntityPermission returns the readable paths of data entities or
 * forms the user may not export. For a theme data source it walks the requested entities; for a
 * form data source it checks the form as a whole. checkCustomPermission runs the business
 * button-permission plugin for form data sources and throws when export is denied.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.api.IBizBtnPermExtensionPlugin;
import com.kingdee.abi.api.model.ButtonEnum;
import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.common.cache.FormDataSource;
import com.kingdee.abi.common.cache.ThemeDataSource;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.session.IUserSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Box;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.UnionEntity;
import com.kingdee.abi.domain.ExportDomain;
import com.kingdee.abi.export.common.exception.ExportNoCustomPermException;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.extplugin.PluginProxy;
import kd.bos.mservice.abi.data.model.ERPCloudEntityAssociateName;
import kd.bos.mservice.abi.data.model.ERPCloudEntitySource;
import kd.bos.mservice.abi.util.IntegratedHelperImpl;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ExportPermissionChecker implements ExportDomain.IExportPermissionChecker {


    @Override
    public List<String> checkEntityPermission(String userId, String tag, List<String> listEntityName) {
        IUserSession qingSession = SessionUtil.getUserSessionImpl();
        // A null or unrecognized cache entry fails both instanceof tests below, so the method
        // returns an empty list.
        AbstractDataSource dataSource = qingSession.getCache(AbstractDataSource.getCacheKey(tag), AbstractDataSource.class);
        List<String> noExportPermEntityName = new ArrayList<>();
        if (dataSource instanceof ThemeDataSource) {
            // 获取Box模型缓存
            Box box = ((ThemeDataSource)dataSource).getBoxModel();
            List<AbstractEntity> entities = box.getEntities();
            // Indexes entities by name so each requested name is a single map lookup; if two
            // entities share a name, the later one replaces the earlier.
            Map<String, AbstractEntity> entityMap = new HashMap<>(entities.size());
            for (AbstractEntity entity : entities) {
                entityMap.put(entity.getName(), entity);
            }
            List<AbstractSource> sources = box.getSources();
            Map<String, AbstractSource>  erpSourceMap = new HashMap<>(sources.size());
            for (AbstractSource source : sources) {
                // Only ERP cloud entity sources are kept, so entities backed by any other source
                // type are skipped below and never reported.
                if (source instanceof ERPCloudEntitySource) {
                    erpSourceMap.put(source.getName(), source);
                }
            }
            // Holds entity paths already checked, so an ERP entity reached through several
            // requested names or union children is queried and reported at most once.
            Set<String> checkedEntityName = new HashSet<>();
            for (String entityName : listEntityName) {
                // A name not found in the box gives null, which matches neither branch below, so
                // that name is skipped without a report.
                AbstractEntity entity = entityMap.get(entityName);
                AbstractSource erpSource;
                if (entity instanceof UnionEntity) {
                    // A union entity is checked through each of its children that reads from an
                    // ERP source; the union itself is never queried.
                    List<Entity> childrenEntity = ((UnionEntity) entity).getChildren();
                    for (Entity child : childrenEntity) {
                        erpSource = erpSourceMap.get(child.getSource());
                        if (erpSource == null) {
                            continue;
                        }
                        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(child.getAssociateName());
                        if (checkedEntityName.contains(entityAssociateName.getEntityPath())) {
                            continue;
                        }
                        checkErpEntityExportPermission(userId, child, noExportPermEntityName);
                        // The path is added after the check whether or not permission was granted,
                        // so it is not queried again during this call.
                        checkedEntityName.add(entityAssociateName.getEntityPath());
                    }
                } else if (entity instanceof Entity) {
                    // A plain entity follows the same rules as a union child: non-ERP sources and
                    // already-checked paths are skipped.
                    erpSource = erpSourceMap.get(((Entity) entity).getSource());
                    if (erpSource == null) {
                        continue;
                    }
                    ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(entity.getAssociateName());
                    if (checkedEntityName.contains(entityAssociateName.getEntityPath())) {
                        continue;
                    }
                    checkErpEntityExportPermission(userId, (Entity)entity, noExportPermEntityName);
                    checkedEntityName.add(entityAssociateName.getEntityPath());
                }
            }
        } else if (dataSource instanceof FormDataSource) {
            FormDataSource formDataSource = (FormDataSource)dataSource;
            // 校验表单页面列字段的导出权限
            checkFormDataExportPermission(userId, formDataSource, noExportPermEntityName);
        }
        return noExportPermEntityName;
    }

    @Override
    public String getId() {
        return ExportDomain.IExportPermissionChecker.class.getName();
    }

    /**
     * 校验数据实体导出权限
     *
     * @param userId
     */
    private void checkErpEntityExportPermission(String userId, Entity entity, List<String> noExportPermissionEntity) {
        // The associate-name JSON supplies the cloud id, app id and entity number used for both
        // the permission query and the readable path.
        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(entity.getAssociateName());
        String appId = entityAssociateName.getAppId();
        String cloudId = entityAssociateName.getCloudId();
        // userId must parse as a long; otherwise parseLong throws NumberFormatException, and
        // neither this method nor checkEntityPermission catches it.
        String entityNumber = entityAssociateName.getEntityNumber();
        // 判断当前用户是否有数据实体的导出权限
        boolean hasExportPermission = PermissionServiceHelper.checkPermission(Long.parseLong(userId), appId, entityNumber,
                "4730fc9f000004ae");
        // A denied entity is reported as cloud/app/entity display names, for example
        // "Finance/Ledger/Voucher". The string is added only after all three lookups succeed, so
        // if any lookup fails, the partial path is dropped and the entry entity name is reported
        // instead.
        if (!hasExportPermission) {
            String fullPathName = "";
            try {
                fullPathName += IntegratedHelperImpl.getCloudNameById(cloudId);
                fullPathName += "/" + IntegratedHelperImpl.getAppNameById(appId);
                fullPathName += "/" + IntegratedHelperImpl.getEntityDisplayName(entityNumber);
                noExportPermissionEntity.add(fullPathName);
            } catch (Exception exception) {
                noExportPermissionEntity.add(entityAssociateName.getEntryEntityName());
            }
        }
    }


    /**
     * 校验表单业务对象的权限（主要包含：导出 ）
     *
     * @param formDataSource
     * @param noExportPermissionEntity
     *
     */
    private void checkFormDataExportPermission(String userId, FormDataSource formDataSource,
                                               List<String> noExportPermissionEntity) {
        // 1. 解析表单模型与应用
        String bizTag = formDataSource.getBizTag();
        // Any exception here, including a non-numeric userId, is logged and the form is reported
        // by its number.
        try {
            String appNumber = formDataSource.getAppId();
            // The permission query uses the app number, while the readable path needs the app id
            // resolved from that number.
            String appId = IntegratedHelperImpl.getAppIdByAppNumber(appNumber);
            // With no app number, nothing is queried and nothing is added, so the form counts as
            // exportable.
            if (appNumber != null) {
                // 判断当前用户是否有数据实体的导出权限
                boolean hasExportPermission = PermissionServiceHelper.checkPermission(Long.parseLong(userId), appNumber, bizTag,
                        "4730fc9f000004ae");
                if (!hasExportPermission) {
                    // If the path lookup fails, fall back to the form display name alone. If that
                    // also throws, the outer catch reports the form number.
                    try {
                        String fullPathName = "";
                        // Here the cloud name is looked up by app id, because a form data source
                        // carries no cloud id of its own.
                        fullPathName += IntegratedHelperImpl.getCloudNameByAppId(appId);
                        fullPathName += "/" + IntegratedHelperImpl.getAppNameById(appId);
                        fullPathName += "/" + IntegratedHelper.queryFormDisplayName(bizTag);
                        noExportPermissionEntity.add(fullPathName);
                    } catch (Exception exception) {
                        noExportPermissionEntity.add(IntegratedHelper.queryFormDisplayName(bizTag));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
            noExportPermissionEntity.add(bizTag);
        }
    }


    @Override
    public void checkCustomPermission(UserContext userContext, String tag) throws ExportNoCustomPermException {
        IUserSession qingSession = SessionUtil.getUserSessionImpl();
        AbstractDataSource dataSource = qingSession.getCache(AbstractDataSource.getCacheKey(tag), AbstractDataSource.class);
        // Only form data sources go through the custom check; for any other data source the method
        // returns without throwing.
        if (!(dataSource instanceof FormDataSource)) {
            return;
        }
        FormDataSource formDataSource = (FormDataSource)dataSource;
        // 1.获取业务扩展的按钮权限校验结果 如果没有则查找默认的实现类
        String bizTag = formDataSource.getBizTag();
        String refAppId = formDataSource.getAppId();
        // 控件编码（触发校验动作的按钮编码）
        String ctrlKey = SessionUtil.get("qing_ctrl_tag_" + tag);
        // 草稿json或者单据数据json
        String filterJson = SessionUtil.get("qing_filter_" + tag);
        // The button code and filter JSON come from session entries keyed by the tag with the
        // qing_ctrl_tag_ and qing_filter_ prefixes. customParams lets the plugin return its own
        // denial text under noCustomPermMsg.
        Map<String, Object> customParams = new HashMap<>(4);

        // The plugin is resolved again on every call; getPluginImpl decides which implementation
        // answers.
        IBizBtnPermExtensionPlugin plugin = getPluginImpl();
        // 2.校验是否有打印和导出的权限
        boolean hasPermission = plugin.hasPermission(userContext.getUserId(), refAppId, bizTag, ctrlKey,
            filterJson, ButtonEnum.EXPORT, customParams);

        // A denial always throws: the plugin's noCustomPermMsg is used unless it is null or blank,
        // in which case the localized default text is used.
        if (!hasPermission) {
            // 没有权限，抛出异常中断
            String noPermMsg = (String) customParams.get("noCustomPermMsg");

            String defaultMsg = Messages.getMLS(userContext, "noCustomPermMsg",
                            "没有\"导出/打印\"权限，请联系管理员查看该功能的权限扩展校验规则。"
                            , Messages.ProjectName.ABI_CORE);

            throw new ExportNoCustomPermException(StringUtils.isBlank(noPermMsg) ? defaultMsg : noPermMsg);
        }
    }

    // 获取业务插件实现类
    private IBizBtnPermExtensionPlugin getPluginImpl() {
        // The default implementation always grants, so with no registered extension plugin the
        // custom check never blocks export.
        BizBtnPermExtensionDefaultImpl defaultImpl = new BizBtnPermExtensionDefaultImpl();
        PluginProxy<IBizBtnPermExtensionPlugin> proxy =
                PluginProxy.create(defaultImpl, IBizBtnPermExtensionPlugin.class,
                    "com.kingdee.abi.api.IBizBtnPermExtensionPlugin.hasPermission", null);
        List<IBizBtnPermExtensionPlugin> plugins = proxy.getPlugins();
        // When several plugins are registered, only the first one returned by the proxy is
        // consulted.
        return CollectionUtils.isEmpty(plugins) ? defaultImpl : plugins.get(0);
    }
}
