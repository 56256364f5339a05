/*
 * Bridges a multidimensional-data client to remote ERP analysis services and to a member cache
 * kept in local temp files. Each invoke method copies fields of an MDDBaseParam into a
 * string-keyed map. invokeAnalysisService then routes that map by app ID to a cloud and app
 * location, calls the remote service through DispatchServiceHelper, and decodes the returned JSON
 * string into the requested response class. Dimension members are pulled level by level and page
 * by page into a QS writer from createCacheDimensionMembersWriter, whose temp file name is stored
 * in the user session, and are later read back through filtered iterators. MDD_SERVICE_MAP is
 * process-wide state holding service objects keyed by user, source and tag; other helpers convert
 * response models and build capped Cartesian products.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.common.constants.SystemProperties;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.session.IUserSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.data.domain.source.mdd.ICellIterator;
import com.kingdee.abi.data.exception.mdd.AbstractMDDException;
import com.kingdee.abi.data.exception.mdd.MDDBizException;
import com.kingdee.abi.data.model.runtime.mdd.AbstractFilter;
import com.kingdee.abi.data.model.runtime.mdd.Datatype;
import com.kingdee.abi.data.model.runtime.mdd.Dimension;
import com.kingdee.abi.data.model.runtime.mdd.DiscreteFilter;
import com.kingdee.abi.data.model.runtime.mdd.Measure;
import com.kingdee.abi.data.model.runtime.mdd.Member;
import com.kingdee.abi.data.model.runtime.mdd.PCDHierarchy;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.FolderNode;
import com.kingdee.abi.data.model.vo.LeafNode;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.meta.DataType;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.model.filter.IPushdownFilter;
import com.kingdee.abi.datasource.model.filter.UnderDSDiscreteFilter;
import com.kingdee.abi.datasource.spec.IDataIterator;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceVisitor;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceWriter;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.localimpl.LocalTempFile;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.mservice.abi.data.domain.mdd.model.MDDBaseModel;
import kd.bos.mservice.abi.data.domain.mdd.model.MDDBaseParam;
import kd.bos.mservice.abi.data.domain.mdd.model.MDDBaseResponse;
import kd.bos.mservice.abi.data.domain.mdd.model.MDDMemberModel;
import kd.bos.mservice.abi.data.domain.mdd.model.MDDResponse;
import kd.bos.mservice.abi.data.model.ERPMDDSource;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class MDDServiceHelper {

    /**
     * Necessity value of a remote dimension; convertResponseDimension marks a hierarchy as
     * necessary only when the necessity equals this string, so every other value, null included,
     * yields false.
     */
    public static final String ERP_MDD_DIMENSION_NECESSITY_INDISPENSABLE = "Indispensable";
    public static final String ERP_MDD_DIMENSION_NECESSITY_ROOTREPRESENTED = "RootRepresented";

    /**
     * Cloud ID used as the first routing part for DispatchServiceHelper; it is also the fallback
     * cloud for any app ID the routing switches do not list.
     */
    public static final String ERP_MDD_CLOUD_ID_EPM = "epm";

    /**
     * eb-费用预算，bgmd-预算
     */
    public static final String ERP_MDD_APP_ID_BGMD = "bgmd";
    /**
     * Besides being a client app ID, this is the service location app for both eb and bgmd, and
     * the fallback location for unlisted app IDs.
     */
    public static final String ERP_MDD_APP_ID_EB = "eb";
    /**
     * cm-合并报表
     */
    public static final String ERP_MDD_APP_ID_CM = "cm";
    /**
     * emr-管理报告
     */
    public static final String ERP_MDD_APP_ID_EMR = "emr";

    /**
     * Cloud that hosts the service location for the cm and rpt app IDs.
     */
    public static final String ERP_MDD_CLOUD_ID_FI = "fi";
    /**
     * rpt-财务报表
     */
    public static final String ERP_MDD_APP_ID_RPT = "rpt";
    /**
     * Used only as a service location; getServiceAppModel and getPermissionRelativeAppIdMap do not
     * list it, so passing it to them throws MDDBizException.
     */
    public static final String ERP_MDD_APP_ID_BCM = "bcm";
    /**
     * Remote service names passed to DispatchServiceHelper; the analysis service answers with JSON
     * strings, while the F7 service result is cast straight to a map.
     */
    private static final String ERP_MDD_SERVICE = "AnalysisService";
    private static final String ERP_MDD_MEMBER_F7_SERVICE = "MemberF7Service";
    /**
     * Method names on the remote analysis service, each used by exactly one invoke method below.
     */
    private static final String ERP_MDD_SERVICE_METHOD_GET_DATABASE_LIST = "getDatabaseList";
    private static final String ERP_MDD_SERVICE_METHOD_GET_CUBE_LIST = "getCubeList";
    private static final String ERP_MDD_SERVICE_METHOD_GET_DIMENSION_AND_MEASURE_LIST = "getDimensionAndMeasureList";
    private static final String ERP_MDD_SERVICE_METHOD_GET_DIMENSION_MEMBER_LIST = "getDimensionMemberList";
    private static final String ERP_MDD_SERVICE_METHOD_GET_DATASET = "getDataSet";
    private static final String ERP_MDD_SERVICE_METHOD_GET_DIMENSION_FILTER_TEXT = "getDimensionFilterText";
    private static final String ERP_MDD_SERVICE_METHOD_GET_DIMENSION_FILTER_MEMBERS = "getDimensionFilterMembers";
    private static final String ERP_MEMBER_F7_SERVICE_METHOD_OPEN_SINGLE_F7 = "openSingleF7";
    private static final String ERP_MEMBER_F7_SERVICE_METHOD_OPEN_MULTI_F7 = "openMultiF7";
    /**
     * Column order of the member cache: collectOneLevelOnePageMembers writes row values in this
     * order and createCacheDimensionMembersWriter appends a level column after it, so the three
     * must change together. Arrays.asList makes this list fixed-size.
     */
    public static final List<String> MEMBER_FIELD_LIST = Arrays.asList("name", "id", "number", "longNumber", "parentId", "parentNumber", "parentLongNumber");
    /**
     * Shared across threads and requests; this class only reads and adds entries, keyed by the
     * concatenated string built in the four-argument getService.
     */
    private static Map<String, IERPMDDService> MDD_SERVICE_MAP = new ConcurrentHashMap<>(16);

    /**
     * Switch on a String, so a null app ID throws NullPointerException. Example: "rpt" gives "fi",
     * "emr" gives "epm", and an unlisted ID such as "xyz" falls through to "epm".
     */
    private static String getServiceLocationCloudId(String appId) {
        switch (appId) {
            case ERP_MDD_APP_ID_EB:
            case ERP_MDD_APP_ID_BGMD:
            case ERP_MDD_APP_ID_EMR:
                return ERP_MDD_CLOUD_ID_EPM;
            case ERP_MDD_APP_ID_CM:
            case ERP_MDD_APP_ID_RPT:
                return ERP_MDD_CLOUD_ID_FI;
            default:
                return ERP_MDD_CLOUD_ID_EPM;
        }
    }

    /**
     * Pairs with getServiceLocationCloudId; for example, "bgmd" routes to ("epm", "eb"), "cm" and
     * "rpt" route to ("fi", "bcm"), and an unlisted ID routes to ("epm", "eb").
     */
    private static String getServiceLocationAppId(String appId) {
        switch (appId) {
            case ERP_MDD_APP_ID_EB:
            case ERP_MDD_APP_ID_BGMD:
                return ERP_MDD_APP_ID_EB;
            case ERP_MDD_APP_ID_CM:
            case ERP_MDD_APP_ID_RPT:
                return ERP_MDD_APP_ID_BCM;
            case ERP_MDD_APP_ID_EMR:
                return ERP_MDD_APP_ID_EMR;
            default:
                return ERP_MDD_APP_ID_EB;
        }
    }

    /**
     * Builds a model whose ID and number are both the app ID, with a localized display name; any
     * app ID outside the five listed ones is rejected with an exception.
     */
    public static MDDBaseModel getServiceAppModel(String appId) throws MDDBizException {
        switch (appId) {
            case ERP_MDD_APP_ID_EB:
                return new MDDBaseModel(ERP_MDD_APP_ID_EB, ERP_MDD_APP_ID_EB, Messages.getMLS("erpMddAppNameEB", "费用预算", Messages.ProjectName.MSERVICE_ABI));
            case ERP_MDD_APP_ID_BGMD:
                return new MDDBaseModel(ERP_MDD_APP_ID_BGMD, ERP_MDD_APP_ID_BGMD, Messages.getMLS("erpMddAppNameBGMD", "预算", Messages.ProjectName.MSERVICE_ABI));
            case ERP_MDD_APP_ID_CM:
                return new MDDBaseModel(ERP_MDD_APP_ID_CM, ERP_MDD_APP_ID_CM, Messages.getMLS("erpMddAppNameCM", "合并报表", Messages.ProjectName.MSERVICE_ABI));
            case ERP_MDD_APP_ID_EMR:
                return new MDDBaseModel(ERP_MDD_APP_ID_EMR, ERP_MDD_APP_ID_EMR, Messages.getMLS("erpMddAppNameEMR", "管理报告", Messages.ProjectName.MSERVICE_ABI));
            case ERP_MDD_APP_ID_RPT:
                return new MDDBaseModel(ERP_MDD_APP_ID_RPT, ERP_MDD_APP_ID_RPT, Messages.getMLS("erpMddAppNameRPT", "财务报表", Messages.ProjectName.MSERVICE_ABI));
            default:
                throw new MDDBizException("Unknown application ID");
        }
    }

    /**
     * eb and bgmd share permission: a user who holds either app passes checkServicePermission for
     * both.
     */
    public static List<String> getPermissionRelativeAppIdMap(String appId) throws MDDBizException {
        switch (appId) {
            case ERP_MDD_APP_ID_EB:
            case ERP_MDD_APP_ID_BGMD:
                return Arrays.asList(ERP_MDD_APP_ID_EB, ERP_MDD_APP_ID_BGMD);
            case ERP_MDD_APP_ID_CM:
                return Collections.singletonList(ERP_MDD_APP_ID_CM);
            case ERP_MDD_APP_ID_EMR:
                return Collections.singletonList(ERP_MDD_APP_ID_EMR);
            case ERP_MDD_APP_ID_RPT:
                return Collections.singletonList(ERP_MDD_APP_ID_RPT);
            default:
                throw new MDDBizException("Unknown application ID");
        }
    }

    /**
     * Probes reachability with a real getDatabaseList call built from the app ID and a fixed
     * string. Any exception, including a failed dispatch or an undecodable result, gives false.
     * The response is not passed to preCheckError, so an error response that decodes still gives
     * true.
     */
    public static boolean checkServiceExist(String appId) {

        try {

            MDDBaseParam param = new MDDBaseParam(null, appId, "100000");
            MDDServiceHelper.invokeGetDatabaseList(param);
            return true;

        } catch (Exception e) {

            return false;

        }

    }

    /**
     * The user ID must parse as a long, or Long.valueOf throws NumberFormatException. Returns true
     * as soon as the AppInfo ID of any related app is among the user's business apps, and an
     * unlisted app ID throws before any lookup.
     */
    public static boolean checkServicePermission(String userId, String appId) throws MDDBizException {

        List<String> appIds = getPermissionRelativeAppIdMap(appId);
        List<String> userBizApps = PermissionServiceHelper.getUserBizApps(Long.valueOf(userId));
        for (String relativeAppId : appIds) {

            AppInfo appInfo = AppMetadataCache.getAppInfo(relativeAppId);
            if (userBizApps.contains(appInfo.getId())) {
                return true;
            }

        }

        return false;

    }

    /**
     * A source with a non-empty tag goes through the caching overload as a non-preview call;
     * without a tag, a fresh uncached service is built on each call.
     */
    public static IERPMDDService getService(UserContext userContext, ERPMDDSource source) {

        if (StringUtils.isNotEmpty(source.getTag())) {
            return getService(userContext, source, source.getTag(), false);
        } else {
            ERPMDDServiceImpl service = new ERPMDDServiceImpl();
            service.setSource(source);
            service.setUserContext(userContext);
            return service;
        }
    }

    /**
     * The key concatenates user, app, database, cube and tag with no separators. For example, user
     * "1", app "eb", database "10", cube "20" and tag "t" give "1eb1020t". A preview call never
     * reads or writes the map. An empty but non-null tag still caches, under a key with no tag
     * suffix.
     */
    public static IERPMDDService getService(UserContext userContext, ERPMDDSource source,
                                            String tag, boolean isPreview) {

        String key = userContext.getUserId() + source.getAppId() + source.getDatabaseId() + source.getCubeId()
                + (StringUtils.isNotEmpty(tag) ? tag : "");

        if (!isPreview) {

            if (tag != null) {

                // 非预览且带tag时复用已缓存的Service
                IERPMDDService service;
                // The map is read and then written without locking, so two concurrent first calls
                // can each build a service, and the later put replaces the earlier entry.
                if ((service = MDD_SERVICE_MAP.get(key)) != null) {
                    return service;
                }

            }

        }

        ERPMDDServiceImpl service = new ERPMDDServiceImpl();

        service.setSource(source);
        service.setUserContext(userContext);
        service.setTag(tag);
        service.setPreview(isPreview);

        if (!isPreview && tag != null) {
            MDD_SERVICE_MAP.put(key, service);
        }
        return service;

    }

    /**
     * The only request that also sends appId inside the params; a "test" app ID is answered by
     * MDDTestServiceHelper without any remote call.
     */
    public static MDDResponse.MDDGetDatabaseListResponse invokeGetDatabaseList(MDDBaseParam param) {

        if ("test".equals(param.getAppId())) {
            return MDDTestServiceHelper.invokeGetDatabaseList();
        }

        Class<MDDResponse.MDDGetDatabaseListResponse> clazz = MDDResponse.MDDGetDatabaseListResponse.class;
        final Map<String, Object> params = new HashMap<>(2);
        params.put("appId", param.getAppId());
        params.put("userId", param.getUserId());
        return invokeAnalysisService(clazz, param.getAppId(), ERP_MDD_SERVICE_METHOD_GET_DATABASE_LIST, params);

    }

    /**
     * A "test" app ID is answered locally; otherwise the database is identified to the remote side
     * by both ID and number.
     */
    public static MDDResponse.MDDGetCubeListResponse invokeGetCubeList(MDDBaseParam param) {

        if ("test".equals(param.getAppId())) {
            return MDDTestServiceHelper.invokeGetCubeList();
        }

        Class<MDDResponse.MDDGetCubeListResponse> clazz = MDDResponse.MDDGetCubeListResponse.class;
        final Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("userId", param.getUserId());
        params.put("databaseId", param.getDatabaseId());
        params.put("databaseNumber", param.getDatabaseNumber());
        return invokeAnalysisService(clazz, param.getAppId(), ERP_MDD_SERVICE_METHOD_GET_CUBE_LIST, params);

    }

    /**
     * Returns the dimension and measure lists that convertResponseDimension and
     * convertResponseMeasure turn into runtime objects.
     */
    public static MDDResponse.MDDGetDimensionMeasureListResponse invokeGetDimensionMeasureList(MDDBaseParam param) {

        if ("test".equals(param.getAppId())) {
            return MDDTestServiceHelper.invokeGetDimensionMeasureList();
        }

        Class<MDDResponse.MDDGetDimensionMeasureListResponse> clazz = MDDResponse.MDDGetDimensionMeasureListResponse.class;
        final Map<String, Object> params = new HashMap<>(5);
        params.put("userId", param.getUserId());
        params.put("databaseId", param.getDatabaseId());
        params.put("databaseNumber", param.getDatabaseNumber());
        params.put("cubeId", param.getCubeId());
        params.put("cubeNumber", param.getCubeNumber());
        return invokeAnalysisService(clazz, param.getAppId(), ERP_MDD_SERVICE_METHOD_GET_DIMENSION_AND_MEASURE_LIST,
                params);

    }

    /**
     * level, page and size select one page of members on one hierarchy level; callers in this
     * class count both level and page from 1. A "test" app ID is answered locally from the
     * dimension ID alone.
     */
    public static MDDResponse.MDDGetDimensionMemberListResponse invokeGetDimensionMemberList(MDDBaseParam param,
                                                                                             String dimensionId, String dimensionNumber, int level, int page, int size) {

        if ("test".equals(param.getAppId())) {
            return MDDTestServiceHelper.invokeGetDimensionMemberList(dimensionId);
        }

        Class<MDDResponse.MDDGetDimensionMemberListResponse> clazz = MDDResponse.MDDGetDimensionMemberListResponse.class;
        final Map<String, Object> params = new HashMap<>(11);
        params.put("lastUpdateVersion", param.getLastUpdateVersion());
        params.put("userId", param.getUserId());
        params.put("databaseId", param.getDatabaseId());
        params.put("databaseNumber", param.getDatabaseNumber());
        params.put("cubeId", param.getCubeId());
        params.put("cubeNumber", param.getCubeNumber());
        params.put("dimensionId", dimensionId);
        params.put("dimensionNumber", dimensionNumber);
        params.put("level", level);
        params.put("page", page);
        params.put("size", size);

        return invokeAnalysisService(clazz, param.getAppId(), ERP_MDD_SERVICE_METHOD_GET_DIMENSION_MEMBER_LIST,
                params);

    }

    /**
     * The three lists are JSON-encoded to strings before being put into the params map, so the
     * remote side receives text rather than collections. The encoded filters are logged before
     * dispatch.
     */
    public static MDDResponse.MDDGetDataSetResponse invokeGetDataSet(MDDBaseParam param, List<String> dimensionNumbers,
                                                                     List<String> measureNumbers, List<MDDBaseParam.MDDFilterItem> filters) {

        if ("test".equals(param.getAppId())) {
            return MDDTestServiceHelper.invokeGetDataSet(dimensionNumbers, measureNumbers, filters);
        }

        final String jsonDimensionNumbers = JsonUtil.encodeToString(dimensionNumbers);
        final String jsonMeasureNumbers = JsonUtil.encodeToString(measureNumbers);
        final String jsonFilters = JsonUtil.encodeToString(filters);
        final Map<String, Object> params = new HashMap<>(9);
        params.put("lastUpdateVersion", param.getLastUpdateVersion());
        params.put("userId", param.getUserId());
        params.put("databaseId", param.getDatabaseId());
        params.put("databaseNumber", param.getDatabaseNumber());
        params.put("cubeId", param.getCubeId());
        params.put("cubeNumber", param.getCubeNumber());
        params.put("dimensionNumbers", jsonDimensionNumbers);
        params.put("measureNumbers", jsonMeasureNumbers);
        params.put("filters", jsonFilters);

        Class<MDDResponse.MDDGetDataSetResponse> clazz = MDDResponse.MDDGetDataSetResponse.class;
        LogUtil.info("erp cloud mdd query data filter: " + jsonFilters);
        return invokeAnalysisService(clazz, param.getAppId(), ERP_MDD_SERVICE_METHOD_GET_DATASET, params);

    }

    /**
     * Unlike the lookups above, this one has no "test" branch, so a "test" app ID is routed like
     * any unlisted ID, to ("epm", "eb").
     */
    public static MDDResponse.MDDGetDimensionFilterTextResponse invokeGetDimensionFilterText(MDDBaseParam param,
                                                                                 String dimensionId, String dimensionNumber, String displayType, String selected,
                                                                                 boolean isScope) {

        final Map<String, Object> params = new HashMap<String, Object>(11);
        params.put("lastUpdateVersion", param.getLastUpdateVersion());
        params.put("userId", param.getUserId());
        params.put("databaseId", param.getDatabaseId());
        params.put("databaseNumber", param.getDatabaseNumber());
        params.put("cubeId", param.getCubeId());
        params.put("cubeNumber", param.getCubeNumber());
        params.put("dimensionId", dimensionId);
        params.put("dimensionNumber", dimensionNumber);
        params.put("displayType", displayType);
        params.put("selected", selected);
        params.put("isScope", isScope);

        Class<MDDResponse.MDDGetDimensionFilterTextResponse> clazz = MDDResponse.MDDGetDimensionFilterTextResponse.class;
        return invokeAnalysisService(clazz, param.getAppId(), ERP_MDD_SERVICE_METHOD_GET_DIMENSION_FILTER_TEXT,
                params);

    }

    /**
     * Same params as invokeGetDimensionFilterText minus displayType, and likewise routed remotely
     * for every app ID.
     */
    public static MDDResponse.MDDGetDimensionFilterMembersResponse invokeGetDimensionFilterMembers(MDDBaseParam param,
                                                                                       String dimensionId, String dimensionNumber, String selected, boolean isScope) {

        final Map<String, Object> params = new HashMap<String, Object>(10);
        params.put("lastUpdateVersion", param.getLastUpdateVersion());
        params.put("userId", param.getUserId());
        params.put("databaseId", param.getDatabaseId());
        params.put("databaseNumber", param.getDatabaseNumber());
        params.put("cubeId", param.getCubeId());
        params.put("cubeNumber", param.getCubeNumber());
        params.put("dimensionId", dimensionId);
        params.put("dimensionNumber", dimensionNumber);
        params.put("selected", selected);
        params.put("isScope", isScope);

        Class<MDDResponse.MDDGetDimensionFilterMembersResponse> clazz = MDDResponse.MDDGetDimensionFilterMembersResponse.class;
        return invokeAnalysisService(clazz, param.getAppId(), ERP_MDD_SERVICE_METHOD_GET_DIMENSION_FILTER_MEMBERS,
                params);

    }

    /**
     * Example: app ID "cm" dispatches to cloud "fi", app "bcm", service "AnalysisService", with
     * the params map as the single argument. The result is cast to String before JSON decoding, so
     * a non-String result throws ClassCastException.
     */
    private static <T> T invokeAnalysisService(Class<T> clazz, String appId, String method,
                                               Map<String, Object> params) {

        String locationCloudId = getServiceLocationCloudId(appId);
        String locationAppId = getServiceLocationAppId(appId);
        Object result = DispatchServiceHelper.invokeBizService(locationCloudId, locationAppId, ERP_MDD_SERVICE,
                method, new Object[]{params});
        return JsonUtil.decodeFromString((String) result, clazz);

    }

    /**
     * Asks for level 1, page 1, size 1 so that only the totals come back; preCheckError runs
     * before totalLevel is read.
     */
    public static int getMaxLevelFromRemote(MDDBaseParam param, String dimensionId,
                                            String dimensionNumber) throws MDDBizException {
        MDDResponse.MDDGetDimensionMemberListResponse response = invokeGetDimensionMemberList(param,
                dimensionId, dimensionNumber, 1, 1, 1);
        preCheckError(response);
        return response.getTotalLevel();
    }

    /**
     * The writer must already be started, as createCacheDimensionMembersWriter does. Level 1 both
     * writes rows and reports totalLevel, then levels 2 through totalLevel follow in order, so a
     * totalLevel of 0 or 1 collects level 1 only.
     */
    public static void collectAllLevelMembers(IDataSourceWriter writer, MDDBaseParam param,
                                              String dimensionId, String dimensionNumber)
            throws AbstractMDDException, DataSourcePersistenceException, InterruptedException {

        MDDResponse.MDDGetDimensionMemberListResponse response = MDDServiceHelper.collectOneLevelMembers(
                writer, param, dimensionId, dimensionNumber, 1);
        int totalLevel = response.getTotalLevel();

        for (int i = 2; i <= totalLevel; i++) {
            MDDServiceHelper.collectOneLevelMembers(writer, param, dimensionId, dimensionNumber, i);
        }

    }

    /**
     * Page 1 is fetched first because its response reports totalPage; pages 2 through totalPage
     * follow. The page 1 response is returned so collectAllLevelMembers can read totalLevel from
     * it. The page size is read from the system property on each call.
     */
    public static MDDResponse.MDDGetDimensionMemberListResponse collectOneLevelMembers(
            IDataSourceWriter writer, MDDBaseParam param, String dimensionId, String dimensionNumber, int level)
            throws AbstractMDDException, DataSourcePersistenceException, InterruptedException {

        MDDResponse.MDDGetDimensionMemberListResponse response =
                collectOneLevelOnePageMembers(writer, param, dimensionId, dimensionNumber, level, 1, getMemberPageSize());

        int totalPage = response.getTotalPage();

        for (int i = 2; i <= totalPage; i++) {
            collectOneLevelOnePageMembers(writer, param, dimensionId, dimensionNumber, level, i, getMemberPageSize());
        }

        return response;

    }

    /**
     * preCheckError runs before any row is written, so an error response writes nothing for that
     * page and aborts the whole collection.
     */
    private static MDDResponse.MDDGetDimensionMemberListResponse collectOneLevelOnePageMembers(
            IDataSourceWriter writer, MDDBaseParam param, String dimensionId, String dimensionNumber,
            int level, int page, int size) throws AbstractMDDException, DataSourcePersistenceException, InterruptedException {

        MDDResponse.MDDGetDimensionMemberListResponse response = invokeGetDimensionMemberList(param, dimensionId, dimensionNumber, level, page, size);
        preCheckError(response);

        List<MDDMemberModel> data = response.getData();
        for (MDDMemberModel memberModel : data) {

            Member member = convertMemberModelToMember(memberModel);
            // Values follow MEMBER_FIELD_LIST order, with the requested level as the eighth,
            // integer column.
            Object[] oneQsRow = new Object[]{member.getName(), member.getId(), member.getNumber(), member.getLongNumber(),
                    member.getParentId(), member.getParentNumber(), member.getParentLongNumber(), level};
            writer.writeData(oneQsRow);

        }

        return response;

    }

    /**
     * Read from the MDD_QUERY_MEMBER_PAGE_SIZE system property on every call, so a changed
     * property affects the next page request.
     */
    private static int getMemberPageSize() {
        return SystemPropertyUtil.getInt(SystemProperties.MDD_QUERY_MEMBER_PAGE_SIZE);
    }

    /**
     * Single-select F7; the parameter map is passed through unchanged, and the result comes from
     * invokeMemberF7Service.
     */
    public static Map<String, Object> invokeOpenSingleMemberF7(String appId, Map<String, Object> f7Params) {

        return invokeMemberF7Service(appId, ERP_MEMBER_F7_SERVICE_METHOD_OPEN_SINGLE_F7, f7Params);

    }

    /**
     * Multi-select F7; it differs from the single-select call only in the remote method name.
     */
    public static Map<String, Object> invokeOpenMultiMemberF7(String appId, Map<String, Object> f7Params) {

        return invokeMemberF7Service(appId, ERP_MEMBER_F7_SERVICE_METHOD_OPEN_MULTI_F7, f7Params);

    }

    /**
     * Uses the same cloud and app routing as the analysis service. A "test" app ID returns null
     * with no remote call, and the remote result is cast to a map unchecked.
     */
    private static Map<String, Object> invokeMemberF7Service(String appId, String method, Map<String, Object> f7Params) {

        if ("test".equals(appId)) {
            return null;
        }

        String locationCloudId = getServiceLocationCloudId(appId);
        String locationAppId = getServiceLocationAppId(appId);
        Object result = DispatchServiceHelper.invokeBizService(locationCloudId, locationAppId, ERP_MDD_MEMBER_F7_SERVICE,
                method, new Object[]{f7Params});
        return (Map<String, Object>) result;

    }

    /**
     * The session maps the cache key to a temp file name. The name is returned only when that QS
     * temp file still exists; otherwise the caller gets null and must rebuild the cache.
     */
    public static String getCacheMembersFileName(String cacheKey) {

        IUserSession userSession = SessionUtil.getUserSessionImpl();
        String cacheFileName = userSession.get(cacheKey);
        IFileVisitor file = FileFactory.newFileVisitor(TempFileType.TEMP_QS, cacheFileName);
        if (file != null && file.exists()) {
            return cacheFileName;
        } else {
            return null;
        }

    }

    /**
     * Schema: the seven string member columns plus an INT level column, in the order
     * collectOneLevelOnePageMembers writes rows. The file name is stored in the session as soon as
     * the writer starts, before any row is written, and the caller owns the returned writer.
     */
    public static IDataSourceWriter createCacheDimensionMembersWriter(String cacheKey) {

        List<String> fields = new ArrayList<>(8);
        fields.addAll(MEMBER_FIELD_LIST);
        fields.add("level");
        List<DataType> dataTypes = Arrays.asList(DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING,
                DataType.STRING, DataType.STRING, DataType.INT);

        LocalTempFile tempFile = new LocalTempFile(TempFileType.TEMP_QS);
        QSDataSourceWriter writer = new QSDataSourceWriter(tempFile);
        MetaInfo metaInfo = new MetaInfo(fields, fields, dataTypes);
        writer.start(metaInfo);

        String fileName = tempFile.getName();
        IUserSession userSession = SessionUtil.getUserSessionImpl();
        userSession.set(cacheKey, fileName);
        return writer;

    }

    /**
     * Returns the first row whose parentId is null, or null when the file is missing or has no
     * such row. The level column is not read back.
     */
    public static Member readCachedDimensionRootMember(String cacheFileName) throws AbstractMDDException {

        IFileVisitor file = FileFactory.newFileVisitor(TempFileType.TEMP_QS, cacheFileName);
        if (!file.exists()) {
            return null;
        }

        // 过滤出parentId为空的根节点
        Set<IPushdownFilter> qsFilters = new HashSet<>(1);
        UnderDSDiscreteFilter qsFilter = new UnderDSDiscreteFilter(new DSFieldKey("parentId"));
        // A singleton null selection matches rows with a null parentId, which
        // convertMemberModelToMember writes for remote members whose parentId is "0".
        qsFilter.setSelected(Collections.singletonList(null));
        qsFilters.add(qsFilter);

        Member rootMember = null;

        try {

            QSDataSourceVisitor visitor = new QSDataSourceVisitor(file);

            // 返回的维度成员行数据
            IDataIterator iterator = visitor.iterator();
            // Field keys come from getQsVisitorDsFieldKeys; the third argument is passed as null.
            iterator.init(getQsVisitorDsFieldKeys(), qsFilters, null);
            if (iterator.hasNextRow()) {
                Map<String, Object> map = iterator.nextRow();
                rootMember = getMemberFromOneRowMap(map);
            }
            iterator.close();
            return rootMember;

        } catch (AbstractDataSourceException | InterruptedException e) {
            throw new MDDBizException(e);
        }

    }

    /**
     * Returns a lazy iterator over the cached members; the caller must close it to release the
     * underlying data iterator. Only a DiscreteFilter is pushed down; a null filter or any other
     * filter type reads every row.
     */
    public static ICellIterator<Member> readCacheDimensionMembers(String cacheFileName, AbstractFilter filter) throws AbstractMDDException {

        IFileVisitor file = FileFactory.newFileVisitor(TempFileType.TEMP_QS, cacheFileName);

        Set<String> availableKeys = new HashSet<>(MEMBER_FIELD_LIST);
        availableKeys.add("level");

        Set<IPushdownFilter> qsFilters = new HashSet<>(1);
        if (filter != null) {

            String filterDsFieldKey = filter.getName();
            // A filter name that is not a cache column, such as "Region", is applied to the
            // "number" column instead.
            if (!availableKeys.contains(filterDsFieldKey)) {
                filterDsFieldKey = "number";
            }

            if (filter instanceof DiscreteFilter) {

                DiscreteFilter originalFilter = (DiscreteFilter) filter;
                UnderDSDiscreteFilter qsFilter = new UnderDSDiscreteFilter(new DSFieldKey(filterDsFieldKey));
                qsFilter.setSelected(originalFilter.getSelected());
                qsFilter.setExclude(originalFilter.isExclude());
                qsFilters.add(qsFilter);

            }

        }

        try {

            QSDataSourceVisitor visitor = new QSDataSourceVisitor(file);

            // 返回的维度成员行数据
            IDataIterator iterator = visitor.iterator();
            iterator.init(getQsVisitorDsFieldKeys(), qsFilters, null);

            // Each call on the wrapper is forwarded to the data iterator, and any exception from
            // hasNext or next is rethrown as MDDBizException.
            return new ICellIterator<Member>() {

                @Override
                public boolean hasNext() throws AbstractMDDException {
                    try {
                        return iterator.hasNextRow();
                    } catch (Exception e) {
                        throw new MDDBizException(e);
                    }
                }

                @Override
                public Member next() throws AbstractMDDException {
                    try {
                        Map<String, Object> map = iterator.nextRow();
                        return getMemberFromOneRowMap(map);
                    } catch (Exception e) {
                        throw new MDDBizException(e);
                    }
                }

                @Override
                public void close() throws AbstractMDDException {
                    iterator.close();
                }

            };

        } catch (AbstractDataSourceException | InterruptedException e) {
            throw new MDDBizException(e);
        }

    }

    /**
     * Only the seven member columns are requested; level is left out because
     * getMemberFromOneRowMap does not read it.
     */
    private static Set<DSFieldKey> getQsVisitorDsFieldKeys() {

        // 返回MemberFields
        Set<DSFieldKey> dsFieldKeys = new HashSet<>(7);
        for (String field : MEMBER_FIELD_LIST) {
            dsFieldKeys.add(new DSFieldKey(field));
        }
        return dsFieldKeys;

    }

    /**
     * Builds a Member from one cached row; every value is cast through getValueFromObject, so a
     * missing key becomes null.
     */
    private static Member getMemberFromOneRowMap(Map<String, Object> map) {

        Member member = new Member();
        member.setName(getValueFromObject(map.get("name")));
        member.setId(getValueFromObject(map.get("id")));
        member.setNumber(getValueFromObject(map.get("number")));
        member.setLongNumber(getValueFromObject(map.get("longNumber")));
        member.setParentId(getValueFromObject(map.get("parentId")));
        member.setParentNumber(getValueFromObject(map.get("parentNumber")));
        member.setParentLongNumber(getValueFromObject(map.get("parentLongNumber")));
        return member;

    }

    /**
     * Throws only when both the error code and the message are non-empty; a response carrying just
     * one of them passes as a success.
     */
    public static void preCheckError(MDDBaseResponse response) throws MDDBizException {

        String errorCode = response.getErrorCode();
        String errorMsg = response.getErrorMsg();
        if (StringUtils.isNotEmpty(errorCode) && StringUtils.isNotEmpty(errorMsg)) {
            throw new MDDBizException(errorMsg);
        }

    }

    /**
     * The model's number becomes the node name, and its name becomes the node's display name.
     */
    private static AbstractNode convertModelToNode(MDDBaseModel model) {

        LeafNode node = new LeafNode();
        node.setId(model.getId());
        node.setName(model.getNumber());
        node.setDisplayName(model.getName());
        node.setCommentInfo(model.getCommentInfo());
        return node;

    }

    /**
     * Produces a flat, one-level tree: a folder holding one leaf per model, in list order. An
     * empty list gives an empty folder.
     */
    public static AbstractNode convertModelsToNodes(List<MDDBaseModel> models) {

        FolderNode root = new FolderNode();
        for (MDDBaseModel model : models) {
            root.addChild(convertModelToNode(model));
        }
        return root;

    }

    /**
     * Example: number "Org" and name "Entity" give an ID property of ("OrgId", "OrgId", "OrgId",
     * "EntityID"). The parent and name properties insert the localized labels between the number
     * or name and the suffix. The dimension carries one hierarchy, with the dimension's ID, number
     * and name.
     */
    public static Dimension convertResponseDimension(MDDResponse.MDDGetDimensionMeasureListResponse.Dimension responseDimension) {

        String id = responseDimension.getId();
        String number = responseDimension.getNumber();
        String name = responseDimension.getName();
        responseDimension.getDataType();

        String necessity = responseDimension.getNecessity();

        String mlsParent = Messages.getMLS("erpMddPropertyParent", "父", Messages.ProjectName.MSERVICE_ABI);
        String mlsName = Messages.getMLS("erpMddPropertyName", "名称", Messages.ProjectName.MSERVICE_ABI);

        PCDHierarchy.PCDProperty idProperty = new PCDHierarchy.PCDProperty(number + "Id", number + "Id", number + "Id", name + "ID");
        PCDHierarchy.PCDProperty parentIdProperty = new PCDHierarchy.PCDProperty(number + "ParentId", number + "ParentId", number + mlsParent + "ID",
                name + mlsParent + "ID");
        PCDHierarchy.PCDProperty nameProperty = new PCDHierarchy.PCDProperty(number + "Name", number + "Name", number + mlsName, name + mlsName);

        boolean necessary = ERP_MDD_DIMENSION_NECESSITY_INDISPENSABLE.equals(necessity);
        PCDHierarchy hierarchy = new PCDHierarchy(id, number, name, name, idProperty,
                parentIdProperty, nameProperty, necessary);

        Dimension dimension = new Dimension();
        dimension.setId(id);
        dimension.setNumber(number);
        dimension.setName(name);
        dimension.setDisplayName(name);
        dimension.addHierarchy(hierarchy);

        return dimension;

    }

    /**
     * The data type is STRING only for a case-insensitive "STRING"; any other value, null
     * included, becomes NUMC.
     */
    public static Measure convertResponseMeasure(MDDResponse.MDDGetDimensionMeasureListResponse.Measure responseMeasure) {

        Measure measure = new Measure();
        measure.setId(responseMeasure.getId());
        measure.setName(responseMeasure.getName());
        measure.setNumber(responseMeasure.getNumber());
        measure.setDisplayName(responseMeasure.getName());

        if ("STRING".equalsIgnoreCase(responseMeasure.getDataType())) {
            measure.setDatatype(Datatype.STRING);
        } else {
            measure.setDatatype(Datatype.NUMC);
        }

        return measure;

    }

    /**
     * 根据不同的服务，维度成员返回的字段可能不一致，部分云服务无法返回长编码、父编码和父长编码，那么就会出现问题。
     * 为了保持与服务端的兼容，该功能函数屏蔽掉以上问题。
     */
    private static Member convertMemberModelToMember(MDDMemberModel memberModel) {

        // Three cases are tried in order: the member has no long number, it is a root with
        // parentId "0", or it is an ordinary member.
        Member member = new Member();
        // When the long number is missing, the ID stands in for the number and the parentId for
        // the parentNumber, so cached rows can still be filtered and linked by number. Long
        // numbers stay null, and the parentId is kept as is, even "0".
        if (memberModel.getLongNumber() == null) {

            member.setName(memberModel.getName());
            member.setId(memberModel.getId());
            // 使用Id作为Number
            member.setNumber(memberModel.getId());
            member.setLongNumber(null);
            member.setParentId(memberModel.getParentId());
            // 使用parentId作为parentNumber,方便匹配
            member.setParentNumber(memberModel.getParentId());
            member.setParentLongNumber(null);
            return member;

        }

        // parentId为"0"的是根节点，不设置父级信息
        if ("0".equals(memberModel.getParentId())) {

            // Root members are written with all three parent fields null, which is what
            // readCachedDimensionRootMember filters on.
            member.setName(memberModel.getName());
            member.setId(memberModel.getId());
            member.setNumber(memberModel.getNumber());
            member.setLongNumber(memberModel.getLongNumber());
            member.setParentId(null);
            member.setParentNumber(null);
            member.setParentLongNumber(null);
            return member;

        }

        // Ordinary member: every field is copied from the model unchanged.
        member.setName(memberModel.getName());
        member.setId(memberModel.getId());
        member.setNumber(memberModel.getNumber());
        member.setLongNumber(memberModel.getLongNumber());
        member.setParentId(memberModel.getParentId());
        member.setParentNumber(memberModel.getParentNumber());
        member.setParentLongNumber(memberModel.getParentLongNumber());
        return member;

    }

    /**
     * Casts any non-null value to String, so a non-String value in a cached row throws
     * ClassCastException.
     */
    private static String getValueFromObject(Object obj) {
        if (obj != null) {
            return (String) obj;
        } else {
            return null;
        }

    }

    /**
     * @param lists 用于做笛卡尔积的集合的集合
     * @param limit 笛卡尔积大小阀值
     * @return 返回笛卡尔积结果的集合
     */
    public static <T> List<List<T>> computeCartesianProduct(List<List<T>> lists, int limit) {

        // limit is also the initial capacity, so a negative limit throws IllegalArgumentException
        // here.
        List<List<T>> result = new ArrayList<>(limit);

        // Null or empty input gives an empty list, not a list holding one empty product.
        if (lists == null || lists.isEmpty()) {
            return result;
        }

        // Seeding with one empty product lets the first pass produce one single-element product
        // per element of the first list.
        result.add(new ArrayList<T>(16));
        // Remembers the last list that was expanded, so the padding step knows which lists were
        // skipped.
        int index = 0;
        for (int i = 0; i < lists.size(); i++) {

            index = i;
            List<T> list = lists.get(i);
            List<List<T>> temp = new ArrayList<>(limit);

            for (List<T> product : result) {

                // An empty list here leaves temp empty, so the result becomes empty and stays
                // empty for every later list.
                for (T element : list) {

                    List<T> newProduct = new ArrayList<>(product);
                    newProduct.add(element);
                    temp.add(newProduct);
                    // The cap is checked after adding, so the result can hold limit + 1 products.
                    // Example: [[a,b],[x,y,z]] with limit 4 gives ax, ay, az, bx, by; the size
                    // reaches 5, and bz is never built.
                    if (temp.size() > limit) {
                        break;
                    }

                }

                if (temp.size() > limit) {
                    break;
                }

            }

            // Each pass replaces the result, so products from earlier lists survive only as
            // prefixes of the new ones.
            result = temp;

            // 超过阀值后不再继续展开
            if (temp.size() > limit) {
                // Stopping here leaves index on the list just expanded; later lists are handled by
                // the padding step below.
                break;
            }

        }

        // 未展开的集合只取第一个元素补齐
        if (index + 1 < lists.size()) {

            // Each unexpanded list adds only its first element, so every product still has one
            // entry per input list. Example: with [[a,b],[x,y,z],[p,q]] and limit 4, the break
            // after the second list leaves index 1, and p is appended to each of the 5 products.
            // An empty later list throws IndexOutOfBoundsException on get(0).
            for (int j = (index + 1); j < lists.size(); j++) {

                T t = lists.get(j).get(0);
                // Appends in place; this is safe for the inputs because every product is a fresh
                // ArrayList built in this method.
                for (List<T> product : result) {
                    product.add(t);
                }

            }

        }

        // When the loop ran to the end without a break, index is the last list, the padding is
        // skipped, and this is the full product.
        return result;

    }

}
