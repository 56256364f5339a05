/*
 * Serves multidimensional-data analysis requests for one configured app source: it lists apps,
 * databases and cubes, reads cube metadata, opens member selector forms, and answers queries as
 * iterators of rows that map dimension or measure numbers to members. Callers set the source, user
 * context, tag and preview flag first, because almost every call builds its request parameters
 * from them. All members of a dimension are fetched once from the remote service into a cache file
 * keyed by database, cube, dimension and tag. Later member lookups read that file through a
 * pushed-down filter. Queries with measures translate filters into plain member numbers, call the
 * remote data set service and map each returned row back to member objects by display id. The
 * display id is the long number for apps "cm", "rpt" and "emr" and the plain number for the
 * others.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.common.constants.SystemProperties;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.domain.source.mdd.ICellIterator;
import com.kingdee.abi.data.exception.mdd.AbstractMDDException;
import com.kingdee.abi.data.exception.mdd.MDDBizException;
import com.kingdee.abi.data.model.designtime.CustomSystemVarValue;
import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.runtime.mdd.AbstractFilter;
import com.kingdee.abi.data.model.runtime.mdd.Cube;
import com.kingdee.abi.data.model.runtime.mdd.Dimension;
import com.kingdee.abi.data.model.runtime.mdd.DiscreteFilter;
import com.kingdee.abi.data.model.runtime.mdd.Measure;
import com.kingdee.abi.data.model.runtime.mdd.Member;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.MapUtils;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;
import kd.bos.mservice.abi.data.domain.mdd.model.MDDBaseModel;
import kd.bos.mservice.abi.data.domain.mdd.model.MDDBaseParam;
import kd.bos.mservice.abi.data.domain.mdd.model.MDDResponse;
import kd.bos.mservice.abi.data.model.ERPMDDSource;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 数据分析服务服务类，主要处理和构造返回数据
 */
public class ERPMDDServiceImpl implements IERPMDDService {
    /**
     * Start of every member cache key that getCacheKey builds.
     */
    public static final String CACHE_KEY_PREFIX = "mdd.analysis.";

    /**
     * Supplies the user id for each request parameter and for the app permission check in
     * createAppModel.
     */
    private UserContext userContext;

    /**
     * Supplies the app id, database, cube and fixed dimension members; nearly every method reads
     * it, so it must be set before any remote call or query.
     */
    private ERPMDDSource source;

    /**
     * Version label sent with each request and appended to cache keys when it is not empty.
     */
    private String tag;

    /**
     * When true, queries that include measures go through queryToPreviewDataSet instead of the
     * full data set paths.
     */
    private boolean isPreview;

    // 当前立方体
    private Cube cube;

    /**
     * 缓存维度的过滤显示字段的计算结果，以减少重复计算的次数
     * <p>
     * key-维度的number
     * value-经过过滤后，取到这个维度下所有的show_id字段的封闭数据的集合
     */
    private Map<String, Set<String>> memberFilterForNumberOrLongNumberMap;


    /**
     * Starts with an empty per-dimension filter result cache; the cube and the fields filled by
     * the setters stay null until set.
     */
    public ERPMDDServiceImpl() {
        this.memberFilterForNumberOrLongNumberMap = new HashMap<>(16);
    }

    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    public void setSource(ERPMDDSource source) {
        this.source = source;
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Chooses which member field acts as the display id: apps "cm", "rpt" and "emr" use the long
     * number, all other apps the plain number. Most lookups, filters and cache reads in this class
     * branch on this result.
     */
    private boolean isDisplayIdASLongNumber() {
        return "cm".equals(source.getAppId()) || "rpt".equals(source.getAppId()) || "emr".equals(source.getAppId());
    }

    /**
     * Maps a null or empty tag to an empty string, so request parameters never carry null as the
     * version.
     */
    private String getLastUpdateVersion() {
        return StringUtils.isNotEmpty(tag) ? tag : "";
    }

    /**
     * Builds a new parameter object on each call from the tag, source and user; the source and
     * user context must already be set.
     */
    private MDDBaseParam getBaseParam() {
        MDDBaseParam param = new MDDBaseParam(getLastUpdateVersion(), source.getAppId(), userContext.getUserId());
        param.setDatabase(source.getDatabaseId(), source.getDatabaseNumber());
        param.setCube(source.getCubeId(), source.getCubeNumber());
        return param;
    }

    /**
     * Loads the cube metadata on first use and reuses it for later calls on this instance.
     */
    private Cube getCube() throws AbstractMDDException {
        if (cube == null) {
            cube = getCubeMeta(source.getCubeId());
        }

        return cube;
    }

    /**
     * Resolves a dimension number to its id through the cached cube metadata; the first call
     * triggers the remote metadata request.
     */
    private String getDimensionId(String key) throws AbstractMDDException {
        Cube currentCube = getCube();
        Dimension dimension = currentCube.getDimension(key);
        return dimension.getId();
    }

    /**
     * Returns the long number or the plain number according to isDisplayIdASLongNumber: for app
     * "cm" a member yields its long number, for "bgmd" its number. Several methods cast this
     * result to String to use it as a map key or filter value.
     */
    @Override
    public Object getDisplayIdValueFromMember(Member member) {
        return isDisplayIdASLongNumber() ? member.getLongNumber() : member.getNumber();
    }

    /**
     * Follows the same rule for the parent, so parent ids match the display ids of other members.
     */
    @Override
    public Object getDisplayParentIdValueFromMember(Member member) {
        return isDisplayIdASLongNumber() ? member.getParentLongNumber() : member.getParentNumber();
    }

    @Override
    public Object getDisplayValueFromMember(Member member) {
        return member.getName();
    }

    /**
     * Asks the app's service for the selector form settings and turns them into a modal form
     * parameter. Null is returned when the service gives an empty map, and also when any exception
     * is thrown, after it is logged.
     */
    @SuppressWarnings("unchecked")
    @Override
    public FormShowParameter openCubeDimensionMemberSelector(String dimensionNumber, Boolean multiSelect, String selected) {
        try {
            StyleCss css = new StyleCss();
            css.setWidth("1200px");
            css.setHeight("750px");

            // Parameters sent to the app's service; the dimension id lookup may trigger a cube
            // metadata load.
            Map<String, Object> f7Params = new HashMap<>(8);
            f7Params.put("databaseId", source.getDatabaseId());
            f7Params.put("databaseNumber", source.getDatabaseNumber());
            f7Params.put("dimensionId", getDimensionId(dimensionNumber));
            f7Params.put("dimensionNumber", dimensionNumber);
            f7Params.put("cubeId", this.source.getCubeId());
            // 不允许选择根节点
            f7Params.put("canSelectRoot", false);
            f7Params.put("selected", selected);
            Map<String, Object> result;
            // A null multiSelect counts as single selection.
            if (Boolean.TRUE.equals(multiSelect)) {
                result = MDDServiceHelper.invokeOpenMultiMemberF7(source.getAppId(), f7Params);
            } else {
                result = MDDServiceHelper.invokeOpenSingleMemberF7(source.getAppId(), f7Params);
            }
            if (MapUtils.isEmpty(result)) {
                return null;
            }

            // A random UUID plus a generated id make each page id distinct, even when the same
            // dimension is opened again.
            String pageId = UUID.randomUUID() + "_" + dimensionNumber + "_" + DBServiceHelper.genStringId();
            String formId = (String) result.getOrDefault("formId", "");
            String paramKey = (String) result.getOrDefault("paramKey", "");
            String paramValue = (String) result.getOrDefault("paramValue", "");
            String orderBy = (String) result.getOrDefault("paramOrder", "");
            String caption = (String) result.getOrDefault("caption", "");
            Object customParams = result.get("customParams");

            FormShowParameter showParameter = new FormShowParameter();
            // Only apps "bgmd" and "emr" in single-select mode use a list form, set up as a
            // look-up with single selection and the order returned by the service; every other
            // case keeps a plain form parameter.
            if (("bgmd".equals(source.getAppId()) || "emr".equals(source.getAppId())) && !Boolean.TRUE.equals(multiSelect)) {
                // 预算或emr的单选F7，需要改成ListShowParameter
                showParameter = new ListShowParameter();
                ((ListShowParameter) showParameter).getListFilterParameter().setOrderBy(orderBy);
                ((ListShowParameter) showParameter).setLookUp(true);
                ((ListShowParameter) showParameter).setShowUsed(false);
                ((ListShowParameter) showParameter).setShowApproved(false);
                ((ListShowParameter) showParameter).setMultiSelect(false);
            }
            showParameter.setPageId(pageId);
            showParameter.setFormId(formId);
            // The returned custom params map is applied first; the paramKey and paramValue pair is
            // added afterwards, and only when both are non-empty.
            if (customParams != null) {
                showParameter.setCustomParams((Map<String, Object>) customParams);
            }
            if (StringUtils.isNotEmpty(paramKey) && StringUtils.isNotEmpty(paramValue)) {
                showParameter.setCustomParam(paramKey, paramValue);
            }
            if (StringUtils.isNotEmpty(caption)) {
                showParameter.setCaption(caption);
            }
            // Opens as a modal of 1200 by 750 pixels, using the style built at the start.
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.getOpenStyle().setInlineStyleCss(css);
            return showParameter;
        } catch (Exception e) {
            LogUtil.error("open f7 selector exception.", e);
            return null;
        }
    }

    @Override
    public AbstractNode getUsableApps() throws AbstractMDDException {
        // Each app id is matched by a substring test on the configured value. For example, a value
        // containing "bgmd" and "cm" gives a node list with those two apps, always in the fixed
        // order bgmd, cm, rpt, emr.
        String appConfig = SystemPropertyUtil.getString(SystemProperties.MDD_QUERY_MEMBER_APP);

        List<MDDBaseModel> appModels = new ArrayList<>(4);
        if (appConfig.contains("bgmd")) {
            // 构造云预算MDD节点
            MDDBaseModel appEB = createAppModel("bgmd");
            appModels.add(appEB);
        }
        // 构造成本中心MDD节点
        if (appConfig.contains("cm")) {
            MDDBaseModel appCM = createAppModel("cm");
            appModels.add(appCM);
        }
        // 构造报表中心MDD节点
        if (appConfig.contains("rpt")) {
            MDDBaseModel appRPT = createAppModel("rpt");
            appModels.add(appRPT);
        }

        if (appConfig.contains("emr")) {
            // 构造emr MDD节点
            MDDBaseModel appEMR = createAppModel("emr");
            appModels.add(appEMR);
        }

        return MDDServiceHelper.convertModelsToNodes(appModels);
    }


    /**
     * Marks the app model with the reason it cannot be used. Existence is checked before
     * permission, so a missing service reports APP_NOT_SUPPORT without a permission check, and a
     * usable app keeps a null comment.
     */
    private MDDBaseModel createAppModel(String appId) throws AbstractMDDException {
        MDDBaseModel model = MDDServiceHelper.getServiceAppModel(appId);

        String commentInfo = null;
        // 检查服务是否存在以及用户是否有权限
        if (!MDDServiceHelper.checkServiceExist(appId)) {
            commentInfo = "APP_NOT_SUPPORT";
        } else if (!MDDServiceHelper.checkServicePermission(userContext.getUserId(), appId)) {
            commentInfo = "USER_NO_PERMISSION";
        }

        model.setCommentInfo(commentInfo);
        return model;
    }

    /**
     * Lists the databases available to the source's app and user, as tree nodes.
     */
    @Override
    public AbstractNode getUsableDatabases() throws AbstractMDDException {
        MDDResponse.MDDGetDatabaseListResponse response = MDDServiceHelper.invokeGetDatabaseList(getBaseParam());
        // Each remote response in this class goes through preCheckError before its data is read.
        MDDServiceHelper.preCheckError(response);

        return MDDServiceHelper.convertModelsToNodes(response.getData());
    }

    /**
     * Lists the cubes of the source's database, converted into tree nodes the same way as
     * databases.
     */
    @Override
    public AbstractNode getCubes() throws AbstractMDDException {
        MDDResponse.MDDGetCubeListResponse response = MDDServiceHelper.invokeGetCubeList(getBaseParam());
        MDDServiceHelper.preCheckError(response);
        return MDDServiceHelper.convertModelsToNodes(response.getData());
    }

    /**
     * The request is built from the source through getBaseParam, so the cubeId argument only
     * becomes the id of the returned cube. Dimensions and measures are converted one by one and
     * added in response order; an empty or null list leaves the cube without them.
     */
    @Override
    public Cube getCubeMeta(String cubeId) throws AbstractMDDException {
        MDDResponse.MDDGetDimensionMeasureListResponse response = MDDServiceHelper.invokeGetDimensionMeasureList(getBaseParam());
        MDDServiceHelper.preCheckError(response);

        Cube cube = new Cube();
        cube.setId(cubeId);
        MDDResponse.MDDGetDimensionMeasureListResponse.DimensionMeasure data = response.getData();
        List<MDDResponse.MDDGetDimensionMeasureListResponse.Dimension> responseDimensions = data.getDimensions();
        List<MDDResponse.MDDGetDimensionMeasureListResponse.Measure> responseMeasures = data.getMeasures();

        if (CollectionUtils.isNotEmpty(responseDimensions)) {
            for (MDDResponse.MDDGetDimensionMeasureListResponse.Dimension responseDimension : responseDimensions) {
                Dimension dimension = MDDServiceHelper.convertResponseDimension(responseDimension);
                cube.addDimension(dimension);
            }
        }

        if (CollectionUtils.isNotEmpty(responseMeasures)) {
            for (MDDResponse.MDDGetDimensionMeasureListResponse.Measure responseMeasure : responseMeasures) {
                Measure measure = MDDServiceHelper.convertResponseMeasure(responseMeasure);
                cube.addMeasure(measure);
            }
        }

        return cube;
    }

    /**
     * Only the CHILDREN tree operation is handled: the children of memberId are found by filtering
     * the cached members on their parent display id. Any other operation, or a null treeOps, gives
     * an empty list; cubeId and level are not used.
     */
    @Override
    public List<Member> getMembers(String cubeId, String dimensionNumber, String level, String memberId, Set<Member.TreeOp> treeOps) throws AbstractMDDException {
        List<Member> members = new ArrayList<>(16);
        if (treeOps != null && treeOps.contains(Member.TreeOp.CHILDREN)) {
            // The parent field follows the display id rule, so memberId must be a long number for
            // apps "cm", "rpt" and "emr".
            String fieldKey = isDisplayIdASLongNumber() ? "parentLongNumber" : "parentNumber";
            DiscreteFilter filter = new DiscreteFilter(fieldKey);
            filter.setSelected(Collections.singletonList(memberId));
            members = getMemberFromCacheOrRemote(dimensionNumber, getFilter(filter));
        }

        return members;
    }

    /**
     * Returns the remote text that describes the selection for the given dimension and display
     * type.
     */
    @Override
    public String getDimensionFilterText(String dimensionNumber, String displayType, String selected, boolean isScope) throws AbstractMDDException {
        MDDResponse.MDDGetDimensionFilterTextResponse response = MDDServiceHelper.invokeGetDimensionFilterText(getBaseParam(), getDimensionId(dimensionNumber), dimensionNumber, displayType, selected, isScope);
        MDDServiceHelper.preCheckError(response);

        return response.getData();
    }

    /**
     * Returns the display ids of the members that match the selection, reading the per-dimension
     * cache first. The cache is keyed only by dimension number, and an empty cached set is fetched
     * again.
     */
    @Override
    public Set<String> getDimensionFilterMembers(String dimensionNumber, String selected, boolean isScope) throws AbstractMDDException {
        Set<String> result = memberFilterForNumberOrLongNumberMap.get(dimensionNumber);
        if (CollectionUtils.isNotEmpty(result)) {
            return result;
        }

        // The service returns member ids; for plain-number apps they are cached and returned
        // unchanged.
        MDDResponse.MDDGetDimensionFilterMembersResponse response = MDDServiceHelper.invokeGetDimensionFilterMembers(getBaseParam(), getDimensionId(dimensionNumber), dimensionNumber, selected, isScope);
        MDDServiceHelper.preCheckError(response);
        Set<String> idList = response.getData();

        // 检查成员的show_number和long_number的关系。
        // 如果显示id和id相等，那就不用处理
        // 如果显示id是long_number。那就通过id在缓存中获取成员信息，将结果中的long_number返回出去
        if (isDisplayIdASLongNumber()) {
            // For long-number apps each id is looked up in the member cache through an "id" filter
            // and the member's long number is collected, so ids 11 and 12 give their two long
            // numbers. getFilter is not applied here, so the "id" filter reaches the cache read
            // unchanged.
            Set<String> longNumbers = new HashSet<>(16);
            DiscreteFilter pushDownFilter = new DiscreteFilter("id");
            pushDownFilter.setSelected(new ArrayList<>(idList));
            List<Member> members = getMemberFromCacheOrRemote(dimensionNumber, pushDownFilter);

            for (Member member : members) {
                longNumbers.add(member.getLongNumber());
            }

            memberFilterForNumberOrLongNumberMap.put(dimensionNumber, longNumbers);

            return longNumbers;
        } else {
            memberFilterForNumberOrLongNumberMap.put(dimensionNumber, idList);
            return idList;
        }
    }

    @Override
    public ICellIterator<Map<String, Member>> query(String cubeId, List<String> dimensionNumbers, List<String> measureNumbers, Set<AbstractFilter> filters, boolean distinct) throws AbstractMDDException {
        // Chooses the query path by the counts of dimensions, measures and filters. A single
        // dimension without measures ignores filters on other dimensions. Any other shape, such as
        // no dimensions and no measures, returns null. Exceptions are logged with the query shape
        // and turned into a null result; these include a NullPointerException for null
        // dimensionNumbers and the error Collectors.toMap throws for duplicate filter names.
        try {
            // 只涉及到一个维度。并且不涉及到度量。则只需要展示维度成员。
            if (dimensionNumbers.size() == 1 && CollectionUtils.isEmpty(measureNumbers)) {
                String dimensionNumber = dimensionNumbers.get(0);
                // 如果有过滤器，则直接获取这个过滤器中的维度成员
                return queryToOneDimensionMembers(dimensionNumber, filters);
            } else if (dimensionNumbers.size() > 1 && CollectionUtils.isEmpty(measureNumbers) && CollectionUtils.isEmpty(filters)) {
                // 多个维度。不涉及到度量。则只需要展示维度成员。
                // 并且维度成员默认是每个维度上的root成员
                return queryToRootDimensionMembers(dimensionNumbers);
            } else if (dimensionNumbers.size() > 1 && CollectionUtils.isEmpty(measureNumbers) && CollectionUtils.isNotEmpty(filters)) {
                // 多个维度。不涉及到度量。则只需要展示维度成员。
                // 并且维度上有过滤的成员。
                return queryToDimensionMembersByFilter(dimensionNumbers, filters);
            } else if (CollectionUtils.isNotEmpty(dimensionNumbers) && CollectionUtils.isNotEmpty(measureNumbers) && CollectionUtils.isEmpty(filters)) {
                // 维度和度量都有的情况。并且维度不存在过滤。此时需要获取所有维度的根节点。并获取指定维度和度量的数据集
                if (this.isPreview) {
                    // Preview without filters passes null, so every dimension is expanded by
                    // level.
                    return queryToPreviewDataSet(dimensionNumbers, measureNumbers, null);
                }

                return queryToRootDataSet(dimensionNumbers, measureNumbers);
            } else if (CollectionUtils.isNotEmpty(dimensionNumbers) && CollectionUtils.isNotEmpty(measureNumbers) && CollectionUtils.isNotEmpty(filters)) {
                // Preview with filters keeps the filtered dimensions at their selection and
                // expands only the others.
                if (this.isPreview) {
                    return queryToPreviewDataSet(dimensionNumbers, measureNumbers, filters);
                }

                // 维度和度量都有。并存在过滤器
                return queryToDataSet(dimensionNumbers, measureNumbers, filters);
            }

            // 其它场景暂不支持，返回空
            return null;
        } catch (Exception e) {
            // The message carries the cube id, the number lists and only the filter count, not the
            // filter contents.
            LogUtil.error(String.format("erp cloud mdd query exception. cubeId: %s, dimensionNumbers: %s, measureNumbers: %s, filter size: %s",
                    cubeId,
                    CollectionUtils.isEmpty(dimensionNumbers) ? "" : dimensionNumbers.toString(),
                    CollectionUtils.isEmpty(measureNumbers) ? "" : measureNumbers.toString(),
                    CollectionUtils.isEmpty(filters) ? "0" : filters.size()), e);

            return null;
        }
    }

    /**
     * <h1>只有一个维度，并且没有指标</h1>
     * 这种情况直接返回过滤条件上的成员数据，不做任何其它处理，哪怕有父节点之间的包含关系也不做处理
     */
    private ICellIterator<Map<String, Member>> queryToOneDimensionMembers(String dimensionNumber, Set<AbstractFilter> filters) throws AbstractMDDException {
        // The filter whose name equals the dimension number is pushed down; if none matches,
        // getFilter(null) gives null and the cache read gets no filter. Each returned row maps the
        // dimension number to one member.
        AbstractFilter pushDownFilter = null;
        if (CollectionUtils.isNotEmpty(filters)) {
            for (AbstractFilter filter : filters) {
                // The loop does not break, so when several filters match, the last one in the
                // set's iteration order wins.
                if (dimensionNumber.equals(filter.getName())) {
                    pushDownFilter = filter;
                }
            }
        }

        return getMemberIteratorFromCacheOrRemote(dimensionNumber, getFilter(pushDownFilter));
    }

    /**
     * 多个维度，没有度量也没有过滤条件，此时需要获取所有维度的根节点
     */
    private ICellIterator<Map<String, Member>> queryToRootDimensionMembers(List<String> dimensionNumbers) throws AbstractMDDException {
        // Produces exactly one row, holding the root member of each dimension.
        Map<String, Member> rootMemberMap = new HashMap<>(dimensionNumbers.size());
        for (String dimensionNumber : dimensionNumbers) {
            Member member = getRootMemberFromCacheOrRemote(dimensionNumber);
            rootMemberMap.put(dimensionNumber, member);
        }
        MDDMemberCellIterator iterator = new MDDMemberCellIterator();
        iterator.init(Collections.singletonList(rootMemberMap));
        return iterator;
    }

    /**
     * 多个维度。不涉及到度量。则只需要展示维度成员。
     * 可能指定了维度成员。也可能没有指定指定了维度成员，获取根节点就行
     */
    private ICellIterator<Map<String, Member>> queryToDimensionMembersByFilter(List<String> dimensionNumbers, Set<AbstractFilter> filters) throws AbstractMDDException {
        // Indexes the filters by name; duplicate names make Collectors.toMap throw
        // IllegalStateException, which query catches.
        Map<String, AbstractFilter> filterSelectedMap = CollectionUtils.isEmpty(filters) ? null : filters.stream().collect(Collectors.toMap(AbstractFilter::getName, f -> f));

        List<List<Member>> membersList = new ArrayList<>(dimensionNumbers.size());
        // Filtered dimensions contribute their matching members and unfiltered ones only their
        // root. For example, D1 filtered to 3 members and D2 unfiltered give lists of sizes 3 and
        // 1.
        for (String dimensionNumber : dimensionNumbers) {
            if (filterSelectedMap != null && filterSelectedMap.containsKey(dimensionNumber)) {
                AbstractFilter filter = filterSelectedMap.get(dimensionNumber);
                List<Member> members = getMemberFromCacheOrRemote(dimensionNumber, getFilter(filter));
                membersList.add(members);
            } else {
                Member member = getRootMemberFromCacheOrRemote(dimensionNumber);
                membersList.add(Collections.singletonList(member));
            }
        }

        List<Map<String, Member>> data = new ArrayList<>(16);
        // Each combination holds one member per dimension in dimensionNumbers order, so index i
        // maps back to dimensionNumbers.get(i). With the sizes 3 and 1 above this gives 3 rows.
        // The value 1000 is passed to the helper as its second argument.
        List<List<Member>> combinations = MDDServiceHelper.computeCartesianProduct(membersList, 1000);
        for (List<Member> combination : combinations) {
            Map<String, Member> oneCombinationRowMap = new HashMap<>(combination.size());
            for (int i = 0; i < combination.size(); i++) {
                String key = dimensionNumbers.get(i);
                Member value = combination.get(i);
                oneCombinationRowMap.put(key, value);
            }
            data.add(oneCombinationRowMap);
        }

        MDDMemberCellIterator iterator = new MDDMemberCellIterator();
        iterator.init(data);
        return iterator;
    }

    /**
     * 维度和度量都有的情况。并且维度不存在过滤。此时需要获取所有维度的根节点。并获取指定维度和度量的数据集
     */
    private ICellIterator<Map<String, Member>> queryToRootDataSet(List<String> dimensionNumbers, List<String> measureNumbers) throws AbstractMDDException {
        // 1. 获取所有维度的根节点
        Map<String, Member> rootMemberMap = new HashMap<>(dimensionNumbers.size());
        // Root members are indexed by display id so getCellIterator can map returned values back
        // to members; dimensions without a root are left out of both maps.
        Map<String, Map<String, Member>> dimensionRootMemberMap = new HashMap<>(dimensionNumbers.size());
        for (String dimensionNumber : dimensionNumbers) {
            Member member = getRootMemberFromCacheOrRemote(dimensionNumber);
            if (member != null) {
                rootMemberMap.put(dimensionNumber, member);
                Map<String, Member> memberNumberMap = new HashMap<>(1);
                memberNumberMap.put((String) this.getDisplayIdValueFromMember(member), member);
                dimensionRootMemberMap.put(dimensionNumber, memberNumberMap);
            }
        }

        // 2. 构建过滤器，只将维度根节点成员加入过滤器中
        List<AbstractFilter> filters = new ArrayList<>(dimensionNumbers.size());
        // Each dimension with a root gets a filter named by its dimension number that selects just
        // the root's display id, which makeFinalFilter later turns into the root's plain number.
        for (String dimensionNumber : dimensionNumbers) {
            Member rootMember = rootMemberMap.get(dimensionNumber);
            if (rootMember != null) {
                DiscreteFilter filter = new DiscreteFilter(dimensionNumber);
                filter.setSelected(Collections.singletonList((String) this.getDisplayIdValueFromMember(rootMember)));
                filters.add(filter);
            }
        }

        // 3. 调用获取指定维度和度量的数据集
        return getCellIterator(dimensionNumbers, measureNumbers, filters, dimensionRootMemberMap);
    }

    /**
     * 维度和度量都有，并存在过滤器时获取数据集
     */
    private ICellIterator<Map<String, Member>> queryToDataSet(List<String> dimensionNumbers, List<String> measureNumbers, Set<AbstractFilter> filters) throws AbstractMDDException {
        // The caller's filters are both pushed down to load each dimension's members and passed on
        // to build the remote filter; dimensions without a filter load their members without one.
        Map<String, AbstractFilter> filterSelectedMap = CollectionUtils.isEmpty(filters) ? null : filters.stream().collect(Collectors.toMap(AbstractFilter::getName, f -> f));
        Map<String, Map<String, Member>> dimensionMembersMap = getDimensionDisplayIdMemberMap(dimensionNumbers, filterSelectedMap);

        return getCellIterator(dimensionNumbers, measureNumbers, filters, dimensionMembersMap);
    }

    /**
     * 预览数据集：逐层扩大未过滤维度的成员层级，直到取满10行或达到最大层级
     */
    private ICellIterator<Map<String, Member>> queryToPreviewDataSet(List<String> dimensionNumbers, List<String> measureNumbers, Set<AbstractFilter> filters) throws AbstractMDDException {
        // Holds the rows collected across levels; the loop stops before starting a new level once
        // this holds 10 or more rows.
        List<Map<String, Member>> result = new ArrayList<>(16);
        Map<String, AbstractFilter> filterSelectedMap = CollectionUtils.isEmpty(filters) ? null : filters.stream().collect(Collectors.toMap(AbstractFilter::getName, f -> f));

        // key-维度编码，value-最大层级
        int allMaxLevel = 2;
        // Maximum levels are fetched only for unfiltered dimensions. Because allMaxLevel starts at
        // 2, at least two levels are tried even when every dimension reports one level; reported
        // levels 3 and 1 give allMaxLevel 3.
        Map<String, Integer> maxLevelMap = new HashMap<>(dimensionNumbers.size());
        for (String dimensionNumber : dimensionNumbers) {
            // 过滤的维度不需要处理。直接跳过
            if (filterSelectedMap != null && filterSelectedMap.containsKey(dimensionNumber)) {
                continue;
            }
            // One remote call per unfiltered dimension, all made before the level loop starts.
            int maxLevel = MDDServiceHelper.getMaxLevelFromRemote(getBaseParam(), getDimensionId(dimensionNumber), dimensionNumber);
            allMaxLevel = Math.max(allMaxLevel, maxLevel);
            maxLevelMap.put(dimensionNumber, maxLevel);
        }

        // The row count is checked only before each level, so one level can push the result past
        // 10 rows.
        for (int curLevel = 1; curLevel <= allMaxLevel && result.size() < 10; curLevel++) {
            // 构造所有维度的过滤条件
            Map<String, AbstractFilter> queryFilterMap = new HashMap<>(dimensionNumbers.size());
            for (String dimensionNumber : dimensionNumbers) {
                // At level 1 every dimension is included. From level 2 on, an unfiltered dimension
                // whose maximum level is lower than curLevel is left out of the filter map, so
                // getDimensionDisplayIdMemberMap loads it without a filter.
                if (curLevel != 1 && maxLevelMap.containsKey(dimensionNumber) && curLevel > maxLevelMap.get(dimensionNumber)) {
                    // 最大层级已经小于当前层级了。没有预览数据了，直接跳过
                    continue;
                }

                AbstractFilter filter = null;
                // 过滤条件中存在的元素，则直接获取过滤器
                if (filterSelectedMap != null && filterSelectedMap.containsKey(dimensionNumber)) {
                    filter = filterSelectedMap.get(dimensionNumber);
                }
                // Unfiltered dimensions get a filter on "level" with values 1 up to curLevel, so
                // curLevel 3 selects "1", "2" and "3"; getFilter passes "level" filters through
                // unchanged.
                if (filter == null) {
                    List<String> selected = new ArrayList<>(16);
                    for (int i = 1; i <= curLevel; i++) {
                        selected.add(String.valueOf(i));
                    }
                    DiscreteFilter discreteFilter = new DiscreteFilter("level");
                    discreteFilter.setSelected(selected);
                    filter = discreteFilter;
                }

                queryFilterMap.put(dimensionNumber, filter);
            }

            // Every dimension gets its member map here, keyed by display id, which is used to
            // translate both the filters and the returned rows.
            Map<String, Map<String, Member>> dimensionDisplayIdMemberMap = getDimensionDisplayIdMemberMap(dimensionNumbers, queryFilterMap);

            // The caller's filters are kept as they are. One filter per unfiltered dimension is
            // added, named by the dimension number and selecting the display ids of the members
            // loaded for this level.
            Set<AbstractFilter> mergeFilters = new HashSet<>(16);
            if (CollectionUtils.isNotEmpty(filters)) {
                mergeFilters.addAll(filters);
            }

            for (String dimensionNumber : dimensionNumbers) {
                // 过滤的维度不需要处理。直接跳过
                if (filterSelectedMap != null && filterSelectedMap.containsKey(dimensionNumber)) {
                    continue;
                }

                DiscreteFilter filter = new DiscreteFilter(dimensionNumber);
                Map<String, Member> memberMap = dimensionDisplayIdMemberMap.get(dimensionNumber);
                List<String> selected = memberMap.values()
                        .stream()
                        .map(p -> (String) getDisplayIdValueFromMember(p))
                        .collect(Collectors.toList());
                filter.setSelected(selected);

                mergeFilters.add(filter);
            }

            // Runs the full data set query for this level.
            ICellIterator<Map<String, Member>> cellIterator = getCellIterator(dimensionNumbers, measureNumbers, mergeFilters, dimensionDisplayIdMemberMap);
            int curIndex = 0;
            while (cellIterator.hasNext()) {
                curIndex++;
                Map<String, Member> next = cellIterator.next();
                // Rows up to the current result size are skipped as rows already taken at earlier
                // levels: if level 1 gave 3 rows, level 2 appends from its fourth row on.
                if (curIndex <= result.size()) {
                    continue;
                }

                result.add(next);
            }

            // Each level's iterator is closed before the next query runs.
            cellIterator.close();
        }

        MDDMemberCellIterator iterator = new MDDMemberCellIterator();
        iterator.init(result);
        return iterator;
    }

    /**
     * 尝试从缓存中获取根节点数据，如果缓存不存在，则自动生成缓存
     */
    private Member getRootMemberFromCacheOrRemote(String dimensionNumber) throws AbstractMDDException {
        // Builds the dimension's cache file if needed, then reads the root member from it.
        String cacheFileName = collectMemberAndCacheInFile(dimensionNumber);
        return MDDServiceHelper.readCachedDimensionRootMember(cacheFileName);
    }

    /**
     * 尝试从缓存中获取过滤后的成员数据，如果缓存不存在，则自动生成缓存
     */
    private List<Member> getMemberFromCacheOrRemote(String dimensionNumber, AbstractFilter filter) throws AbstractMDDException {
        // Drains the filtered cache read into a new list and closes the iterator before returning.
        String cacheFileName = collectMemberAndCacheInFile(dimensionNumber);
        ICellIterator<Member> iterator = MDDServiceHelper.readCacheDimensionMembers(cacheFileName, filter);
        List<Member> members = new ArrayList<>(16);
        while (iterator.hasNext()) {
            members.add(iterator.next());
        }
        iterator.close();
        return members;
    }

    /**
     * 尝试从缓存中获取成员迭代器，如果缓存不存在，则自动生成缓存
     */
    private ICellIterator<Map<String, Member>> getMemberIteratorFromCacheOrRemote(String dimensionNumber, AbstractFilter filter) throws AbstractMDDException {
        // Unlike getMemberFromCacheOrRemote, rows are read lazily, so the caller must close the
        // returned iterator to close the cache read.
        String cacheFileName = collectMemberAndCacheInFile(dimensionNumber);
        ICellIterator<Member> iterator = MDDServiceHelper.readCacheDimensionMembers(cacheFileName, filter);

        // Each row is a one-entry map from the dimension number to the next member.
        return new ICellIterator<Map<String, Member>>() {
            @Override
            public boolean hasNext() throws AbstractMDDException {
                return iterator.hasNext();
            }

            @Override
            public Map<String, Member> next() throws AbstractMDDException {
                Map<String, Member> map = new HashMap<>(1);
                map.put(dimensionNumber, iterator.next());
                return map;
            }

            @Override
            public void close() throws AbstractMDDException {
                iterator.close();
            }
        };
    }


    /**
     * 获取维度的所有成员，并将结果缓存到文件中。以便使用
     *
     * @param dimensionNumber 维度编码
     * @return 存储缓存的文件名
     */
    private String collectMemberAndCacheInFile(String dimensionNumber) throws AbstractMDDException {
        // A non-empty file name means the cache for this key already exists and is reused without
        // a remote call; an empty one makes the method collect every level of members and write
        // them.
        String cacheKey = getCacheKey(dimensionNumber);
        String cacheFileName = MDDServiceHelper.getCacheMembersFileName(cacheKey);
        if (StringUtils.isNotEmpty(cacheFileName)) {
            return cacheFileName;
        }

        IDataSourceWriter writer = null;
        Exception exception = null;
        try {
            // Collecting needs the dimension id, so the cube metadata may be loaded here.
            writer = MDDServiceHelper.createCacheDimensionMembersWriter(cacheKey);
            MDDServiceHelper.collectAllLevelMembers(writer, getBaseParam(), getDimensionId(dimensionNumber),
                    dimensionNumber);
            writer.finishWriteData();

            // The name is looked up again only after the write is finished. If collecting fails,
            // the exception is handed to writer.close and then thrown.
            cacheFileName = MDDServiceHelper.getCacheMembersFileName(cacheKey);
        } catch (Exception e) {
            // The exception is kept rather than thrown, so the finally block can close the writer
            // with it; on success close receives null.
            exception = e;
        } finally {
            if (writer != null) {
                writer.close(exception);
            }
        }
        if (exception != null) {
            // MDD exceptions are rethrown unchanged; any other exception is wrapped in
            // MDDBizException.
            throw exception instanceof AbstractMDDException ? (AbstractMDDException) exception : new MDDBizException(exception);
        }

        return cacheFileName;
    }

    /**
     * 缓存的key，由数据库、立方体、维度以及可选的版本标签拼接而成
     *
     * @param dimensionNumber 维度编码
     */
    private String getCacheKey(String dimensionNumber) {
        // The parts come in a fixed order: database id, cube id, dimension number, then the tag
        // when present.
        List<String> keyParts = new ArrayList<>(4);
        keyParts.add(source.getDatabaseId());
        keyParts.add(source.getCubeId());
        keyParts.add(dimensionNumber);

        // Example key: "mdd.analysis.DB1_CUBE1_DIM1_v2", or "mdd.analysis.DB1_CUBE1_DIM1" without
        // a tag. A new tag therefore builds a fresh member cache.
        String tag = getLastUpdateVersion();
        if (StringUtils.isNotEmpty(tag)) {
            keyParts.add(tag);
        }
        return CACHE_KEY_PREFIX + StringUtils.join(keyParts, '_');
    }

    /**
     * 获取数据集迭代器
     *
     * @param dimensionNumbers    维度编码列表
     * @param measureNumbers      指标编码列表
     * @param filters             过滤器列表
     * @param dimensionMembersMap 维度成员Map, key-维度编码，value-成员Map，key-显示id，value-成员对象
     */
    private ICellIterator<Map<String, Member>> getCellIterator(List<String> dimensionNumbers, List<String> measureNumbers,
                                                               Collection<AbstractFilter> filters, Map<String, Map<String, Member>> dimensionMembersMap) throws AbstractMDDException {
        // Null for plain-number apps, which makes handleOneRow map values straight through display
        // ids.
        Map<String, Map<String, List<Member>>> dimensionMemberNumberMemberMap = createDimensionMemberNumberMemberMap(dimensionMembersMap);

        // Filters are translated into plain member numbers before the remote call.
        List<MDDBaseParam.MDDFilterItem> finalFilters = makeFinalFilter(filters, dimensionMembersMap);

        List<Map<String, Member>> dataSet = new ArrayList<>(16);
        // Each returned row holds the dimension values first, in dimensionNumbers order, then the
        // measure values in measureNumbers order.
        MDDResponse.MDDGetDataSetResponse response = MDDServiceHelper.invokeGetDataSet(getBaseParam(), dimensionNumbers, measureNumbers, finalFilters);
        MDDServiceHelper.preCheckError(response);
        List<String[]> data = response.getData();
        if (CollectionUtils.isNotEmpty(data)) {
            for (int i = 0; i < data.size(); i++) {
                String[] originalDataRow = data.get(i);
                // A row that handleOneRow cannot match comes back as null and is skipped; other
                // rows may expand into several rows.
                List<Map<String, Member>> result = handleOneRow(dimensionNumbers, measureNumbers, dimensionMembersMap, dimensionMemberNumberMemberMap, originalDataRow);
                if (result != null) {
                    dataSet.addAll(result);
                }
            }
        }

        MDDMemberCellIterator iterator = new MDDMemberCellIterator();
        iterator.init(dataSet);
        return iterator;
    }


    /**
     * 将所有成员展示id是number的成员整理
     *
     * @param dimensionMembersMap 所有维度的成员Map信息，key-维度编码，value-成员Map，key-展示id，value-成员数据
     * @return 返回key-维度编码，value-Map，key-number，value-List，number相同的成员在ERP云中是不同实体，所以需要存放在List中
     */
    private Map<String, Map<String, List<Member>>> createDimensionMemberNumberMemberMap(Map<String, Map<String, Member>> dimensionMembersMap) {
        // For long-number apps the data set returns plain numbers, and several members can share
        // one number, so members are grouped by number per dimension. Members with long numbers L1
        // and L2 and the shared number 01 both land in the list under 01.
        if (!isDisplayIdASLongNumber()) {
            return null;
        }

        Map<String, Map<String, List<Member>>> result = new HashMap<>(16);
        for (Map.Entry<String, Map<String, Member>> entry : dimensionMembersMap.entrySet()) {
            Map<String, List<Member>> numberMemberMap = result.computeIfAbsent(entry.getKey(), p -> new HashMap<>(16));
            Map<String, Member> displayIdMemberMap = entry.getValue();
            for (Member member : displayIdMemberMap.values()) {
                List<Member> members = numberMemberMap.computeIfAbsent(member.getNumber(), p -> new ArrayList<>(16));
                members.add(member);
            }
        }

        return result;
    }


    /**
     * 处理一行原始数据
     */
    private List<Map<String, Member>> handleOneRow(List<String> dimensionNumbers, List<String> measureNumbers,
                                                   Map<String, Map<String, Member>> dimensionMembersMap,
                                                   Map<String, Map<String, List<Member>>> dimensionMemberNumberMemberMap,
                                                   String[] originalDataRow) {
        List<Map<String, Member>> result = new ArrayList<>(16);
        // Plain-number path: the display id equals the returned number, so each value is looked up
        // directly. Dimensions [D1, D2], measure [M1] and row [a, b, 5] give D1 to member a, D2 to
        // member b and M1 to a measure showing 5; a value with no member maps to null.
        if (dimensionMemberNumberMemberMap == null) {
            Map<String, Member> oneRowMemberMap = new HashMap<>(16);
            for (int i = 0; i < originalDataRow.length; i++) {
                String value = originalDataRow[i];
                if (i < dimensionNumbers.size()) {
                    String dimensionNumber = dimensionNumbers.get(i);
                    Map<String, Member> memberMap = dimensionMembersMap.get(dimensionNumber);
                    oneRowMemberMap.put(dimensionNumber, memberMap.get(value));
                } else {
                    // Measures are stored as Measure objects whose display name holds the raw
                    // value; they fit in this map because Measure is a Member subtype.
                    String measureId = measureNumbers.get(i - dimensionNumbers.size());
                    Measure measure = new Measure();
                    measure.setDisplayName(String.valueOf(value));
                    oneRowMemberMap.put(measureId, measure);
                }
            }

            result.add(oneRowMemberMap);
        } else {
            List<List<Member>> dimensionMembers = new ArrayList<>(16);
            // Long-number path: each dimension value is expanded to every member that shares that
            // number.
            for (int i = 0; i < originalDataRow.length && i < dimensionNumbers.size(); i++) {
                String memberNumber = originalDataRow[i];

                String dimensionNumber = dimensionNumbers.get(i);
                Map<String, List<Member>> numberToMemberMap = dimensionMemberNumberMemberMap.get(dimensionNumber);

                List<Member> members = numberToMemberMap.get(memberNumber);
                // One unmatched dimension value drops the whole row.
                if (CollectionUtils.isEmpty(members)) {
                    // 理论上来说不可能出现满足条件的成员为空的情况，除非出现了bug，因为成员一定是根据维度成员查出来的
                    // 无论这个逻辑执行多少次。都应该能匹配到。除非存在数据没有按规划返回。或者系统出现了bug
                    // 此时无法处理，直接返回
                    return null;
                }

                dimensionMembers.add(members);
            }


            // Every combination becomes a row with the same measure values, so 2 members for D1's
            // number and 1 for D2's give 2 rows. The value 1000 is passed to the helper as its
            // second argument.
            List<List<Member>> combinations = MDDServiceHelper.computeCartesianProduct(dimensionMembers, 1000);
            for (List<Member> combination : combinations) {
                Map<String, Member> oneResultRow = new HashMap<>(originalDataRow.length);
                for (int i = 0; i < dimensionNumbers.size(); i++) {
                    String dimensionNumber = dimensionNumbers.get(i);
                    Member member = combination.get(i);
                    oneResultRow.put(dimensionNumber, member);
                }
                for (int i = 0; i < measureNumbers.size(); i++) {
                    String value = originalDataRow[i + dimensionNumbers.size()];
                    String measureNumber = measureNumbers.get(i);
                    Measure measure = new Measure();
                    measure.setDisplayName(String.valueOf(value));
                    oneResultRow.put(measureNumber, measure);
                }

                result.add(oneResultRow);
            }

        }
        return result;
    }


    /**
     * 生成查询所需的最终过滤器
     *
     * @param filters             原始的过滤器
     * @param dimensionMembersMap 维度的成员列表
     */
    private List<MDDBaseParam.MDDFilterItem> makeFinalFilter(Collection<AbstractFilter> filters, Map<String, Map<String, Member>> dimensionMembersMap) throws AbstractMDDException {
        // The source's fixed dimension members come first in the list, followed by one item per
        // caller filter.
        List<MDDBaseParam.MDDFilterItem> finalFilters = new ArrayList<>(16);
        // 如果存在维度的固定成员集合
        // 需要加上这些维度默认存在的成员信息
        if (MapUtils.isNotEmpty(source.getFixedDimensionMemberMap())) {
            for (Map.Entry<String, FilterItem> entry : source.getFixedDimensionMemberMap().entrySet()) {
                String dimensionNumber = entry.getKey();
                FilterItem filterItem = entry.getValue();
                // The fixed item's value is JSON decoded into a system variable value, whose own
                // value string is the selection.
                CustomSystemVarValue customSystemVarValue = JsonUtil.decodeFromString(filterItem.getValue(), CustomSystemVarValue.class);
                String selected = customSystemVarValue.getValue();
                // Resolved to display ids through getDimensionFilterMembers, so the result is
                // cached per dimension and reused by later queries on this instance.
                Set<String> numberOrLongNumbers = getDimensionFilterMembers(dimensionNumber,  selected, false);
                List<String> memberNumbers = null;
                // The remote filter needs plain numbers, so long numbers are mapped back through a
                // "longNumber" filter on the member cache.
                if (isDisplayIdASLongNumber()) {
                    DiscreteFilter filter = new DiscreteFilter("longNumber");
                    filter.setSelected(new ArrayList<>(numberOrLongNumbers));
                    List<Member> members = getMemberFromCacheOrRemote(dimensionNumber, filter);
                    memberNumbers = new ArrayList<>(members.size());
                    for (Member member : members) {
                        memberNumbers.add(member.getNumber());
                    }
                } else {
                    memberNumbers = new ArrayList<>(numberOrLongNumbers);
                }
                MDDBaseParam.MDDFilterItem addFilterItem = new MDDBaseParam.MDDFilterItem(dimensionNumber, memberNumbers);
                finalFilters.add(addFilterItem);
            }

        }

        if (CollectionUtils.isNotEmpty(filters)) {
            for (AbstractFilter filter : filters) {
                String dimensionNumber = filter.getName();
                List<String> memberNumbers = new ArrayList<>(16);
                // Each filter here must be a DiscreteFilter named by dimension number whose
                // selected values are display ids present in dimensionMembersMap. Each one is
                // turned into the member's plain number; an exclude filter gives the members left in the map.
                DiscreteFilter discreteFilter = (DiscreteFilter) filter;

                Map<String, Member> memberMap = dimensionMembersMap.get(dimensionNumber);
                // For example, a long-number app filter selecting display id L1, whose member has
                // number 01, adds 01 to the item; for plain-number apps each value passes through
                // unchanged, since display id and number are the same.
                for (String oneMemberNumber : discreteFilter.isExclude() ? memberMap.keySet() : discreteFilter.getSelected()) {
                    Member member = memberMap.get(oneMemberNumber);
                    memberNumbers.add(member.getNumber());
                }

                MDDBaseParam.MDDFilterItem addFilterItem = new MDDBaseParam.MDDFilterItem(dimensionNumber, memberNumbers);
                finalFilters.add(addFilterItem);
            }
        }

        return finalFilters;
    }


    /**
     * 获取所有维度的成员列表，并按照展示id分组
     *
     * @param dimensionNumbers 维度编码列表
     * @param filterMap        过滤器Map，key-维度编码，value-过滤器
     * @return 返回Map，key-维度编码，value-成员的Map
     * 成员Map中，key-成员这个维度中的显示id，value-成员数据
     */
    private Map<String, Map<String, Member>> getDimensionDisplayIdMemberMap(List<String> dimensionNumbers,
                                                                            Map<String, AbstractFilter> filterMap) throws AbstractMDDException {
        // Members that share a display id overwrite each other, so each key keeps the last member
        // read.
        Map<String, Map<String, Member>> dimensionMembersMap = new HashMap<>(dimensionNumbers.size());
        for (String dimensionNumber : dimensionNumbers) {
            // A null filter map, or a dimension missing from it, loads members without a filter.
            AbstractFilter originalFilter = filterMap == null ? null : filterMap.get(dimensionNumber);
            DiscreteFilter pushDownFilter = getFilter(originalFilter);

            Map<String, Member> memberMap = new HashMap<>(16);
            List<Member> members = getMemberFromCacheOrRemote(dimensionNumber, pushDownFilter);
            for (Member member : members) {
                // String.valueOf turns the display id into the key that filters and returned
                // values are matched against.
                String key = String.valueOf(this.getDisplayIdValueFromMember(member));
                memberMap.put(key, member);
            }
            dimensionMembersMap.put(dimensionNumber, memberMap);
        }
        return dimensionMembersMap;
    }

    /**
     * 获取一个下推的过滤器
     *
     * @param originalFilter 原始过滤器
     * @return 生成一个下推过滤器
     * 其中如果过滤条件是一个member相关的条件，则直接使用原始过滤条件即可
     * 否则需要根据number或者longNumber来进行过滤，通过创建对应字段的过滤器来过滤
     */
    private DiscreteFilter getFilter(AbstractFilter originalFilter) {
        // Only DiscreteFilter inputs produce a filter; null and other filter types give null.
        if (originalFilter instanceof DiscreteFilter) {
            HashSet<String> memberFieldSet = new HashSet<>(MDDServiceHelper.MEMBER_FIELD_LIST);

            // A filter named by a member field or "level" already targets a cache column and is
            // returned as is. Any other name, such as a dimension number, is rewritten to the
            // display id column. For example, DIM1 selecting [x] with exclude off becomes
            // longNumber selecting [x] for app "cm", or number selecting [x] for "bgmd".
            if (!memberFieldSet.contains(originalFilter.getName()) && !"level".equals(originalFilter.getName())) {
                DiscreteFilter originalDiscreteFilter = (DiscreteFilter) originalFilter;
                String fieldKey = isDisplayIdASLongNumber() ? "longNumber" : "number";
                DiscreteFilter pushDownFilter = new DiscreteFilter(fieldKey);
                pushDownFilter.setSelected(originalDiscreteFilter.getSelected());
                pushDownFilter.setExclude(originalDiscreteFilter.isExclude());
                return pushDownFilter;
            } else {
                return (DiscreteFilter) originalFilter;
            }
        }

        return null;
    }
}
