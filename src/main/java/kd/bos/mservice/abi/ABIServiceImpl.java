/*
 * Exposes back-end BI operations as plain methods: deleting and reading publish records, card
 * lookups, permission checks, theme load/export/import, scheduled clean-ups, client heartbeats, AI
 * table and field recall, and SQL queries against a subject. Every method builds its own service
 * or domain object and wires it with a context from getUserContext, the DBExecutorImpl and
 * TransactionManagementImpl singletons and sometimes a new ScheduleEngine, then delegates one call
 * to it. Errors come back in one of three ways. Most byte[] methods turn an AbstractException into
 * an encoded response through ResponseUtil.output; the Map-returning recall methods catch every
 * Exception and return a one-entry "error" map; directSqlQuery logs the error and rethrows it as
 * KDBizException. The static initializer must finish before any method runs, and the recall and
 * query methods call UserContext.setCurrent before they touch the database.
 */
package kd.bos.mservice.abi;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.recall.domain.ABIRecallDomain;
import com.kingdee.abi.ai.recall.domain.support.DirectSqlDataTableEngineExecutor;
import com.kingdee.abi.ai.recall.model.dto.DirectSqlQueryResultDTO;
import com.kingdee.abi.ai.recall.param.GetFieldMetadataParam;
import com.kingdee.abi.ai.recall.param.RecallFilterValuesParam;
import com.kingdee.abi.codelibrary.service.CodeLibService;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.framework.manage.ClientManager;
import com.kingdee.abi.common.framework.server.heartbeat.service.AsyncClientHeartbeatCheckService;
import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.manage.ThemeService;
import com.kingdee.abi.manage.handover.HandOverService;
import com.kingdee.abi.map.MapManageService;
import com.kingdee.abi.message.domain.MessageDomain;
import com.kingdee.abi.msgbus.MessageBusService;
import com.kingdee.abi.preset.domain.PresetManageDomain;
import com.kingdee.abi.publish.AbstractPublishManageService;
import com.kingdee.abi.publish.PublishServcieFactory;
import com.kingdee.abi.publish.target.card.CardRuntimeService;
import com.kingdee.abi.publish.target.lapp.push.AbstractPushMessageService;
import com.kingdee.abi.resource.ResourcesService;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.MethodInvokeUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.mservice.abi.ai.query.engine.aicc.CbiCallbackServiceImpl;
import kd.bos.mservice.abi.ai.rest.util.DirectSqlSubjectTableParser;
import kd.bos.mservice.abi.dashboard.RuntimeDashboardService;
import kd.bos.mservice.abi.dbmanage.DBManageService;
import kd.bos.mservice.abi.fontlibrary.service.FontLibService;
import kd.bos.mservice.abi.integration.bizstrategy.IAppMenuServiceStrategy;
import kd.bos.mservice.abi.macro.MacroService;
import kd.bos.mservice.abi.publish.appmenu.AppMenuService;
import kd.bos.mservice.abi.publish.card.CardService;
import kd.bos.mservice.abi.publish.card.cardctrl.CardCtrlService;
import kd.bos.mservice.abi.publish.card.cardctrl.InvalidRefCleaner;
import kd.bos.mservice.abi.publish.email.EmailManageService;
import kd.bos.mservice.abi.publish.lapp.IERPLappServcie;
import kd.bos.mservice.abi.publish.lapp.privatelapp.LappPrivateService;
import kd.bos.mservice.abi.schedule.AbiScheduleTaskImpl;
import kd.bos.mservice.abishared.ai.listmeta.ListMetaReceiver;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.mservice.abishared.common.schedule.ScheduleEngine;
import kd.bos.mservice.abishared.common.schedule.domain.ScheduleDetailDomain;

/**
 * Declares no fields, so calls share no instance state; what they do share is the static
 * initialization, the DAO singletons and whatever UserContext.setCurrent leaves set.
 */
public class ABIServiceImpl {

    // 初始化helper
    static {
        // Runs once, when the class is first initialized and before any instance method can be
        // called; if it throws, class initialization fails and no method of this class becomes
        // usable.
        InitializeHelper.initializeOnStart();
    }

    /**
     * Builds a new IntegratedUserContext on every call, so a change made to one returned object,
     * such as the setUserId swap in loadSubject, is not seen by a later call; it is protected, so
     * a subclass can return a different context.
     */
    protected UserContext getUserContext() {
        return new IntegratedUserContext();
    }

    public byte[] deletePublishInfo(Map<String, String> params) {
        // 获取参数，根据publishTargetType生成不同的manageService并删除
        String sPublishTargetType = params.get("publishTargetType");
        Integer iPublishTargetType = null;
        // A null and an empty string are both treated as no target type, so the factory then
        // receives null; "3" becomes 3, while a non-numeric value throws NumberFormatException,
        // which the catch below does not handle because it only catches AbstractException.
        if (sPublishTargetType != null && !"".equals(sPublishTargetType)) {
            iPublishTargetType = Integer.valueOf(sPublishTargetType);
        }
        // The integer type decides which AbstractPublishManageService subclass performs the
        // delete.
        AbstractPublishManageService publishManageService = PublishServcieFactory
                .createPublishServcie(iPublishTargetType);
        try {
            // The service method is named by a string, so the compiler does not check it; the raw
            // params map is passed as the only argument and the result is cast to byte[].
            return (byte[]) MethodInvokeUtil
                    .invoke(getUserContext(), publishManageService, "deletePublishInfo", new Object[] {params});
        } catch (AbstractException e) {
            // Domain failures are encoded into the byte response rather than thrown, so the caller
            // always receives bytes for this error type.
            return ResponseUtil.output(e);
        }
    }

    public byte[] getPublishDsbRefInfo(Map<String, String> params) {
        // Same reflective pattern as deletePublishInfo, with a fresh RuntimeDashboardService per
        // call and no target-type selection.
        RuntimeDashboardService runtimeDashboardService = new RuntimeDashboardService();
        try {
            return (byte[]) MethodInvokeUtil
                    .invoke(getUserContext(), runtimeDashboardService, "getPublishDsbRefInfo", new Object[] {params});
        } catch (AbstractException e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] loadCardInfo(Map<String, String> params) {
        // Each call creates its own CardRuntimeService; only AbstractException is converted into a
        // response, and any other exception reaches the caller.
        CardRuntimeService cardRuntimeService = new CardRuntimeService();
        try {
            return (byte[]) MethodInvokeUtil
                .invoke(getUserContext(), cardRuntimeService, "loadCardInfo", new Object[] { params });
        }
        catch (AbstractException e) {
            return ResponseUtil.output(e);
        }
    }
    public byte[] loadCardInfoByName(Map<String, String> params) {
        // Same as loadCardInfo, except the service method is looked up as loadCardInfoByName.
        CardRuntimeService cardRuntimeService = new CardRuntimeService();
        try {
            return (byte[]) MethodInvokeUtil
                .invoke(getUserContext(), cardRuntimeService, "loadCardInfoByName", new Object[] { params });
        }
        catch (AbstractException e) {
            return ResponseUtil.output(e);
        }
    }

    public void removeCardFromHomepage(Map<String, String> params) {
        CardRuntimeService cardRuntimeService = new CardRuntimeService();
        try {
            // Returns void, so an AbstractException is only logged below and the caller gets no
            // signal that the removal failed.
            MethodInvokeUtil.invoke(getUserContext(), cardRuntimeService, "removeCardFromHomepage",
                new Object[] { params });
        }
        catch (AbstractException e) {
            LogUtil.error(e.getMessage(), e);
        }
    }

    public byte[] getRuntimePublishInfo(String publishId){
        // 创建dao
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        // The static service method receives the context, transaction manager and executor
        // explicitly; nothing is caught here, so every failure goes to the caller.
        ITransactionManagement tx = TransactionManagementImpl.getInstance();
        UserContext userContext = getUserContext();
        return AbstractPublishManageService.getRuntimePublishInfo(userContext,tx,dbExecutor,publishId,true);
    }

    public byte[] getRuntimePublishInfoForLappDsb(Map<String, String> params){
        // 创建dao
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ITransactionManagement tx = TransactionManagementImpl.getInstance();
        UserContext userContext = getUserContext();
        // The whole params map goes through unchanged; which keys matter is decided by
        // getRuntimePublishInfoForLapp.
        return AbstractPublishManageService.getRuntimePublishInfoForLapp(userContext,tx,dbExecutor,params);
    }

    public byte[] getPublishInfoForEditSchema(String publishId){
        // 创建dao
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ITransactionManagement tx = TransactionManagementImpl.getInstance();
        UserContext userContext = getUserContext();
        // Same wiring as getRuntimePublishInfo, but it delegates to the edit-schema variant keyed
        // by the publish id alone.
        return AbstractPublishManageService.getPublishInfoForEditSchema(userContext,tx,dbExecutor,publishId);
    }

    /**
     * 系统定时任务
     *
     * @param taskId 任务ID
     * @param params 业务参数数据
     * @return 成功标志
     */
    public byte[] doScheduleExecute(String taskId, Map<String, Object> params) {
        try {
            // Unlike most methods here it catches every Exception, so a scheduling failure of any
            // kind is encoded into the response; on success the body is a ResponseSuccessWrap
            // built with true.
            LogUtil.info("ABIService doScheduleExecute taskId:" + taskId);
            AbiScheduleTaskImpl task = new AbiScheduleTaskImpl();
            task.setTaskId(taskId);
            // The task gets the platform's current RequestContext, not the UserContext from
            // getUserContext, together with the caller's params.
            task.execute(RequestContext.get(), params);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(true);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 新轻应用中心获取轻流应用和轻报表应用
     */
    public byte[] doGetAppQingMenu(Map<String, String> params) {
        long startTime = System.currentTimeMillis();
        // The AppMenuService comes from whichever IAppMenuServiceStrategy is registered with
        // CustomStrategyRegistrar, so a registered strategy can replace the menu implementation
        // without changes here.
        IAppMenuServiceStrategy appMenuServiceStrategy = (IAppMenuServiceStrategy) CustomStrategyRegistrar.getStrategy(IAppMenuServiceStrategy.class);
        AppMenuService appMenuService = appMenuServiceStrategy.getAppMenuService();
        byte[] result;
        try {
            result = (byte[]) MethodInvokeUtil.invoke(getUserContext(), appMenuService, "getAppQingMenu",
                new Object[] { params });
        } catch (AbstractException e) {
            // The error path returns before the timing check, so slow failed calls are never
            // logged as slow.
            return ResponseUtil.output(e);
        }
        long cost = System.currentTimeMillis() - startTime;
        // Only a successful call that takes strictly more than 3000 ms is logged. For example, a
        // start at 1000 and an end at 4200 gives a cost of 3200, which logs the cost and the
        // params encoded as JSON; a cost of exactly 3000 is not logged.
        if (cost > 3000) {
            LogUtil.error("doGetAppQingMenu cost: " + cost + ", more than 3000ms, params: " + JsonUtil.encodeToString(params));
        }
        return result;
    }

    // 真实id转迁移id
    public String switchHomepageCardIdToPath(String jsonContent) {
        // Gets a new DBExecutorImpl instead of the shared getInstance() object that most other
        // methods use; the executor and context must be set before the switch call.
        CardService service = new CardService();
        service.setDBExecutor(new DBExecutorImpl());
        service.setUserContext(getUserContext());
        return service.switchHomepageCardIdToPath(jsonContent);
    }

    // 迁移id转真实id
    public String switchHomepageCardPathToId(String jsonContent) {
        // Reverse of switchHomepageCardIdToPath, wired the same way with its own new executor and
        // context.
        CardService service = new CardService();
        service.setDBExecutor(new DBExecutorImpl());
        service.setUserContext(getUserContext());
        return service.switchHomepageCardPathToId(jsonContent);
    }

    // 批量真实id转迁移id
    public List<String> batchSwitchHomepageCardIdToPath(List<String> jsonContents) {
        // One CardService is reused for every element, so the wiring cost is paid once per batch.
        CardService service = new CardService();
        service.setDBExecutor(new DBExecutorImpl());
        service.setUserContext(getUserContext());
        // The capacity of 10 only sizes the list. The output keeps the input order one-to-one, an
        // exception on any element aborts the whole batch with no partial result, and a null input
        // list throws NullPointerException.
        List<String> rs = new ArrayList<>(10);
        for (String jsonContent : jsonContents) {
            rs.add(service.switchHomepageCardIdToPath(jsonContent));
        }
        return rs;
    }

    // 批量迁移id转真实id
    public List<String> batchSwitchHomepageCardPathToId(List<String> jsonContents) {
        // Mirrors batchSwitchHomepageCardIdToPath for the path-to-id direction, with the same
        // order, all-or-nothing failure and null-list behaviour.
        CardService service = new CardService();
        service.setDBExecutor(new DBExecutorImpl());
        service.setUserContext(getUserContext());
        List<String> rs = new ArrayList<>();
        for (String jsonContent : jsonContents) {
            rs.add(service.switchHomepageCardPathToId(jsonContent));
        }
        return rs;
    }

    public byte[] checkLappPushOwnership(String configId) {
        // Calls a static check directly with no exception handling, unlike
        // checkEmailPushOwnership, which goes through MethodInvokeUtil and converts
        // AbstractException.
        return AbstractPushMessageService.isMyOwnPushConfig(getUserContext(), DBExecutorImpl.getInstance(), configId);
    }

    public byte[] checkEmailPushOwnership(String configId) {
        EmailManageService emailService = new EmailManageService();
        try {
            // The config id is passed as the single reflective argument to the service's
            // isMyOwnPushConfig.
            return (byte[]) MethodInvokeUtil.invoke(getUserContext(), emailService, "isMyOwnPushConfig", new Object[] {configId});
        }catch (AbstractException e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] getLappContextToken(String appType) {
        // The service needs all four collaborators (executor, context, transaction manager,
        // schedule engine) set before the reflective call.
        IERPLappServcie ierpLappServcie = new IERPLappServcie();
        //创建dao
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ITransactionManagement tx = TransactionManagementImpl.getInstance();
        IScheduleEngine scheduleEngine = new ScheduleEngine();
        UserContext userContext = getUserContext();
        ierpLappServcie.setDBExecutor(dbExecutor);
        ierpLappServcie.setUserContext(userContext);
        ierpLappServcie.setTx(tx);
        ierpLappServcie.setScheduleEngine(scheduleEngine);
        // The single appType string is wrapped into a one-entry map because the service method
        // takes a parameter map.
        Map<String, String> params = new HashMap<>();
        params.put("appType", appType);
        try {
            // A second getUserContext() call supplies the context for the invoke, so it is a
            // different object from the one set on the service above.
            return (byte[]) MethodInvokeUtil.invoke(getUserContext(), ierpLappServcie, "getLappContextToken", new Object[] {params});
        }catch (AbstractException e) {
            return ResponseUtil.output(e);
        }

    }

    public byte[] checkThemePermission(String themeId) {
        // Theme and dashboard checks both use ThemeService, wired only with a context and an
        // executor and no transaction manager; the result is returned as-is, with no exception
        // handling.
        ThemeService themeService = new ThemeService();
        //创建dao
        UserContext userContext = getUserContext();
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        themeService.setUserContext(userContext);
        themeService.setDBExecutor(dbExecutor);
        return themeService.checkThemePermission(themeId);
    }

    public byte[] checkResourcePermission(String resourceId) {
        // Same two-collaborator wiring as checkThemePermission, applied to ResourcesService.
        ResourcesService resourcesService = new ResourcesService();
        //创建dao
        UserContext userContext = getUserContext();
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        resourcesService.setUserContext(userContext);
        resourcesService.setDBExecutor(dbExecutor);
        return resourcesService.checkResourcePermission(resourceId);
    }

    public byte[] checkDashboardPermission(String dsbId) {
        // Uses the same ThemeService wiring as checkThemePermission but calls its dashboard check
        // with the dashboard id.
        ThemeService themeService = new ThemeService();
        //创建dao
        UserContext userContext = getUserContext();
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        themeService.setUserContext(userContext);
        themeService.setDBExecutor(dbExecutor);
        return themeService.checkDashboardPermission(dsbId);
    }

    public byte[] checkMapPermission(){
        // The same context object is both set on the service and passed as the argument to
        // checkMapPermission.
        MapManageService mapManageService = new MapManageService();
        //创建dao
        UserContext userContext = getUserContext();
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        mapManageService.setDBExecutor(dbExecutor);
        mapManageService.setUserContext(userContext);
        return mapManageService.checkMapPermission(userContext);
    }

    /**
     * 交接配置管理页面操作权限范围校验
     */
    public byte[] checkHandOverManagePermission(){
        // No context or DAO is set on HandOverService here; the check runs on the service object
        // exactly as constructed.
        HandOverService handOverService = new HandOverService();
        return handOverService.checkHandOverManagePermission();
    }

    /**
     * 数据库连接管理页面操作权限范围校验
     */
    public byte[] checkDBManagePermission(Map<String, String> params){
        try {
            DBManageService dbManageService = new DBManageService();
            // Construction happens inside the try, but only AbstractException is converted; other
            // runtime failures propagate.
            return (byte[]) MethodInvokeUtil.invoke(getUserContext(), dbManageService, "checkDBManagePermission", new Object[] {params});
        }catch (AbstractException e){
            return ResponseUtil.output(e);
        }
    }

    public byte[] checkMacroPermission(Map<String, String> params){
        try {
            // Same pattern as checkDBManagePermission, with the params map passed to MacroService.
            MacroService macroService = new MacroService();
            return (byte[]) MethodInvokeUtil.invoke(getUserContext(), macroService, "checkMacroPermission", new Object[] {params});
        }catch (AbstractException e){
            return ResponseUtil.output(e);
        }
    }

    public byte[] checkFontLibManagePermission(Map<String, String> params){
        try {
            // Catches every Exception, not just AbstractException, so any failure, including one
            // from the reflective call, becomes an encoded error response.
            FontLibService fontLibService = new FontLibService();
            return (byte[]) MethodInvokeUtil.invoke(getUserContext(), fontLibService, "checkFontLibManagePermission", new Object[] {params});
        }catch (Exception e){
            return ResponseUtil.output(e);
        }
    }

    public byte[] checkCodeLibPermission(Map<String, String> params){
        try {
            // Same catch-all conversion as checkFontLibManagePermission.
            CodeLibService codeLibService = new CodeLibService();
            return (byte[]) MethodInvokeUtil.invoke(getUserContext(), codeLibService, "checkCodeLibPermission", new Object[] {params});
        }catch (Exception e){
            return ResponseUtil.output(e);
        }
    }

    /**
     * 导入预置业务数据
     * @return 导入结果
     */
    public boolean importPreset(){
        try {
            // The domain needs a transaction manager, executor, schedule engine and context before
            // importFiles runs.
            PresetManageDomain presetManageDomain = new PresetManageDomain();
            //创建dao
            presetManageDomain.setTx(TransactionManagementImpl.getInstance());
            presetManageDomain.setDBExecutor(DBExecutorImpl.getInstance());
            presetManageDomain.setScheduleEngine(new ScheduleEngine());
            UserContext userContext = getUserContext();
            // The context is registered as current before the import, so code that reads
            // UserContext's current value during import sees this context.
            UserContext.setCurrent(userContext);
            presetManageDomain.setUserContext(userContext);
            presetManageDomain.importFiles();
            return true;
        }catch (Exception e){
            // Any failure becomes false with nothing logged here, so the reason for a failed
            // import is not visible to the caller.
            return false;
        }
    }

    /**
     * 根据发布ID获取组件引用信息
     */
    public Map<String, String> getRefInfoByRefId(String refId){
        // The same four-line CardCtrlService wiring is repeated in getRefNameByRefId and
        // getRefInfoByCtrlId; any new dependency of that service has to be added in all three
        // places.
        CardCtrlService cardCtrlService = new CardCtrlService();
        cardCtrlService.setDBExecutor(DBExecutorImpl.getInstance());
        cardCtrlService.setTx(TransactionManagementImpl.getInstance());
        cardCtrlService.setUserContext(getUserContext());
        return cardCtrlService.getRefInfoByRefId(refId);
    }

    /**
     * 从发布库中获取组件名字
     */
    public String getRefNameByRefId(String refId){
        // Delegates to getPublishName, so the name is resolved by treating the ref id as the
        // publish id.
        CardCtrlService cardCtrlService = new CardCtrlService();
        cardCtrlService.setDBExecutor(DBExecutorImpl.getInstance());
        cardCtrlService.setTx(TransactionManagementImpl.getInstance());
        cardCtrlService.setUserContext(getUserContext());
        return cardCtrlService.getPublishName(refId);
    }

    /**
     * 根据模型ID、控件ID获取组件引用信息
     */
    public Map<String, String> getRefInfoByCtrlId(String formId, String ctrlId) {
        // The lookup is keyed by the form id and control id together, not by a ref id.
        CardCtrlService cardCtrlService = new CardCtrlService();
        cardCtrlService.setDBExecutor(DBExecutorImpl.getInstance());
        cardCtrlService.setTx(TransactionManagementImpl.getInstance());
        cardCtrlService.setUserContext(getUserContext());
        return cardCtrlService.getRefInfoByCtrlId(formId, ctrlId);
    }

    public void clearInvalidCardCtrlRef(){
        //清除无效的组件引用控件信息
        InvalidRefCleaner cleaner = new InvalidRefCleaner(getUserContext(),
                TransactionManagementImpl.getInstance(), DBExecutorImpl.getInstance());
        // The cleaner receives its context and DAOs in its constructor; this method returns as
        // soon as start() returns and reports no outcome.
        cleaner.start();
    }

    /**
     * 执行联动过滤操作
     *
     * @param nodeIds 待刷新页卡ids
     * @param filterType 待设置的过滤词
     * @param params 动态入参
     */
    public void sendFilterAction(List<String> nodeIds, String filterType, Object... params) {
        // The varargs params reach the bus as the same Object[] array; only the context is set on
        // the service, with no DAO.
        MessageBusService msgBusService = new MessageBusService();
        msgBusService.setUserContext(getUserContext());
        msgBusService.sendFilterAction(nodeIds, filterType, params);
    }

    public void sendRefreshAction(List<String> nodeIds){
        MessageBusService msgBusService = new MessageBusService();
        msgBusService.setUserContext(getUserContext());
        // Sends a refresh for the given node ids without any filter word, wired the same way as
        // sendFilterAction.
        msgBusService.sendRefreshAction(nodeIds);
    }

    /**
     * 获取嵌入页面的配置信息
     * @param parameterMap 配置信息
     * @return 配置信息结果
     */
    public byte[] doLappPrivateInfo(Map<String, String[]> parameterMap){
        try{
            LappPrivateService lappPrivateService = new LappPrivateService();
            // The multi-valued request parameter map, with String[] values, is passed through
            // unchanged as the single reflective argument.
            return (byte[]) MethodInvokeUtil.invoke(getUserContext(),lappPrivateService,"doLappPrivateInfo",
                    new Object[]{parameterMap});
        }catch (AbstractException e){
            return ResponseUtil.output(e);
        }
    }

    /**
     * 加载主题
     * @param userId 用户id
     * @param page 页数
     * @param size 每页大小
     * @return 响应结果
     */
    public byte[] loadSubject(String userId, int page, int size, Map<String, String> queryParams) {

        // The caller's userId temporarily replaces the context's user id, and the finally block
        // puts the original value back even when loading throws. Because each getUserContext call
        // returns a new object, the swap only affects this context and the ThemeService that holds
        // it.
        UserContext userContext = this.getUserContext();
        String originUserId = userContext.getUserId();
        userContext.setUserId(userId);

        try {
            //创建数据访问对象
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();

            ThemeService themeService = new ThemeService();
            themeService.setUserContext(userContext);
            themeService.setDBExecutor(dbExecutor);
            themeService.setTx(TransactionManagementImpl.getInstance());

            Map<String, String> newParams = new HashMap<>(6);
            // The user id doubles as the space id, so subjects are loaded from that user's space.
            newParams.put("spaceId", userId);
            newParams.put("page", String.valueOf(page));
            newParams.put("size", String.valueOf(size));

            // queryParams is applied last, so its keys override the ones above; for example, a
            // queryParams entry of "page" → "3" replaces the page argument. A null queryParams
            // throws NullPointerException, and the finally block still restores the user id.
            newParams.putAll(queryParams);

            return themeService.loadSubject(newParams);
        } finally {
            userContext.setUserId(originUserId);
        }
    }

    /**
     * 导出主题
     * @param userId 用户id
     * @return 响应结果
     */
    public byte[] exportSubject(String userId, List<String> subejctIds) {

        // Uses the same save, override and restore of the user id as loadSubject.
        UserContext userContext = this.getUserContext();
        String originUserId = userContext.getUserId();
        userContext.setUserId(userId);

        try {
            //创建数据访问对象
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();

            ThemeService themeService = new ThemeService();
            themeService.setUserContext(userContext);
            themeService.setDBExecutor(dbExecutor);
            themeService.setTx(TransactionManagementImpl.getInstance());

            Map<String, String> newParams = new HashMap<>(2);
            newParams.put("spaceId", userId);
            // The subject id list is sent as one JSON-encoded string under themeIds, for example
            // ["a","b"] becomes the string ["a","b"].
            newParams.put("themeIds", JsonUtil.encodeToString(subejctIds));

            return themeService.exportSubject(newParams);
        } finally {
            userContext.setUserId(originUserId);
        }
    }

    /**
     * 导入主题
     */
    public byte[] importSubject(String userId, String fileName) {
        // Uses the same save, override and restore of the user id as loadSubject.
        UserContext userContext = this.getUserContext();
        String originUserId = userContext.getUserId();
        userContext.setUserId(userId);

        try {
            //创建数据访问对象
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();

            ThemeService themeService = new ThemeService();
            themeService.setUserContext(userContext);
            themeService.setDBExecutor(dbExecutor);
            themeService.setTx(TransactionManagementImpl.getInstance());

            Map<String, String> newParams = new HashMap<>(7);
            newParams.put("spaceId", userId);
            newParams.put("fileName", fileName);

            // The import always overwrites existing data and runs as a first-time import; the
            // three keys below are put explicitly with null values, which HashMap allows, so they
            // are present but empty.
            newParams.put("sourceStrategy", "overwrite");
            newParams.put("firstTimeImport", "true");
            newParams.put("cacheIdKey", null);
            newParams.put("paramPathPrefix", null);
            newParams.put("themeList", null);

            return themeService.importSelectedTheme(newParams);
        } finally {
            userContext.setUserId(originUserId);
        }
    }

    /**
     * GAI回调函数
     * @param response 回调参数
     */
    public void gaiCallback(Map<String, Object> response) {
        // The whole callback map is logged before any check.
        LogUtil.info("GaiPromptService Response: " + response);
        // Only the string "0" counts as success; a numeric 0 or any other errCode skips all
        // processing silently.
        if("0".equals(response.get("errCode"))) {
            @SuppressWarnings("unchecked")
            Map<String, String> data = (Map<String, String>) response.get("data");
            // The task id rebuilds the session key that ties this answer to text already stored
            // under QING_AI_ANALYSIS_ plus that id.
            String taskId = data.get("taskId");
            String answerText = data.get("llmValue");

            IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
            String content = globalQingSession.get("QING_AI_ANALYSIS_" + taskId);
            // If nothing was stored for the task, for example because the entry expired, the
            // answer is dropped after an error log.
            if(content == null) {
                LogUtil.error("Get RecommendedQuestion failed");
                return;
            }
            content += answerText;
            // The answer is appended to the stored text, and writing it back restarts the expiry
            // at 60 seconds, so each callback for a task extends that task's entry.
            globalQingSession.set("QING_AI_ANALYSIS_" + taskId, content, 60, TimeUnit.SECONDS);
        }
    }

    /**
     * 系统后台定时任务：删除当前日期一年前的消息
     *
     * @param taskId 任务ID
     * @param params 业务参数数据
     */
    public void deleteMessageOlderThanOneYear(String taskId, Map<String, Object> params) throws SQLException, AbstractIntegratedException {
        // SQLException and AbstractIntegratedException are declared and propagate to the
        // scheduler; the domain is given context, transaction manager and executor in that
        // constructor order.
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ITransactionManagement tx = TransactionManagementImpl.getInstance();
        MessageDomain domain = new MessageDomain(this.getUserContext(), tx, dbExecutor);
        domain.deleteMessageOrderThanOneYear();
    }

    /**
     * 系统后台定时任务：删除当前日期一年前的执行信息
     *
     * @param taskId 任务ID
     * @param params 业务参数数据
     */
    public void deleteScheduleRecordsOlderThanOneYear(String taskId, Map<String, Object> params) throws SQLException, AbstractIntegratedException {
        // ScheduleDetailDomain takes its arguments in the order executor, transaction manager,
        // context, which differs from MessageDomain's constructor order.
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ITransactionManagement tx = TransactionManagementImpl.getInstance();
        ScheduleDetailDomain domain = new ScheduleDetailDomain(dbExecutor, tx, this.getUserContext());
        domain.deleteScheduleRecordsOlderThanOneYear();
    }

    public byte[] loadAllSubjects(Map<String, Object> params) {
        // The params map goes straight through to ThemeService, with no user-id swap, unlike
        // loadSubject.
        ThemeService themeService = new ThemeService();
        themeService.setUserContext(this.getUserContext());
        themeService.setDBExecutor(DBExecutorImpl.getInstance());
        themeService.setTx(TransactionManagementImpl.getInstance());

        return themeService.loadAllSubjects(params);
    }

    public byte[] loadSubjectMeta(Map<String, Object> params) {
        // Same wiring as loadAllSubjects, calling loadSubjectMeta with the unchanged params.
        ThemeService themeService = new ThemeService();
        themeService.setUserContext(this.getUserContext());
        themeService.setDBExecutor(DBExecutorImpl.getInstance());
        themeService.setTx(TransactionManagementImpl.getInstance());

        return themeService.loadSubjectMeta(params);
    }

    /**
     * 系统后台定时任务：校验所有客户端心跳是否已失效
     *
     * @param taskId 任务ID
     * @param params 业务参数数据
     */
    public void heartbeatCheck(String taskId, Map<String, Object> params) {
        // Delegates to a static check that receives only the context; nothing is caught, so a
        // failure reaches the caller.
        AsyncClientHeartbeatCheckService.heartbeatCheck(this.getUserContext());
    }

    /**
     * 关闭执行中的调度记录
     */
    public void closeExecutingSchedule() throws AbstractIntegratedException, SQLException {
        // Uses the same domain wiring as deleteScheduleRecordsOlderThanOneYear and lets both
        // declared exceptions propagate.
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ITransactionManagement tx = TransactionManagementImpl.getInstance();
        ScheduleDetailDomain domain = new ScheduleDetailDomain(dbExecutor, tx, this.getUserContext());
        domain.closeExecutingSchedule();
    }

    public void closeClient(List<String> clientIDs) {
        UserContext userContext = this.getUserContext();
        // Passes the whole id list in one call together with a fresh context.
        ClientManager.setClientClosed(userContext, clientIDs);
    }

    /**
     * 接收组件筛选信息
     * @param params 组件筛选的字段
     * @param pageId 页卡ID
     */
    public void pushListColumns(Map<String, Object> params, String pageId){
        ListMetaReceiver listMetaReceiver = new ListMetaReceiver();
        // The receiver takes the page id first and the params second, the reverse of this method's
        // parameter order.
        listMetaReceiver.receive(pageId,params);
    }

    /**
     * llm回调接口
     * @param list llm回调参数
     */
    public void llmCallback(List<Map<String, String>> list) {
        CbiCallbackServiceImpl callbackService = new CbiCallbackServiceImpl();
        // The list is forwarded unchanged to a new CbiCallbackServiceImpl; nothing is caught here.
        callbackService.llmCallback(list);
    }

    /**
     * 表嵌索引召回接口
     * @param params 包含query、subjectId、topK的map
     * @return 表嵌索引召回结果
     */
    public Map<String, Object> retrieveTables(Map<String, Object> params) {
        try {
            // The casts require exact types, so a topK sent as Long throws ClassCastException and
            // the outer catch turns the whole call into an error map.
            String subjectId = (String) params.get("subjectId");
            @SuppressWarnings("unchecked")
            List<String> queryList = (List<String>) params.get("query");
            Integer topK = (Integer) params.get("topK");

            // Registers the context as current before the domain is built; every recall method
            // below does the same.
            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);

            List<Map<String, Object>> results = new java.util.ArrayList<>();
            // Each query is recalled separately and a failure is kept per query. For ["a","b"]
            // where b fails, data becomes [{...,"query":"a"}, {"query":"b","error":msg}]; a null
            // query list throws NullPointerException, and the outer catch returns the error map
            // instead.
            for (String query : queryList) {
                try {
                    Map<String, Object> result = recallDomain.recallTables(subjectId, query, topK);
                    // The domain's result map is modified in place to tag it with its query, so it
                    // must be mutable.
                    result.put("query", query);
                    results.add(result);
                } catch (Exception ex) {
                    Map<String, Object> errorResult = new java.util.HashMap<>();
                    errorResult.put("query", query);
                    errorResult.put("error", ex.getMessage());
                    results.add(errorResult);
                }
            }

            Map<String, Object> response = new java.util.HashMap<>();
            response.put("data", results);
            return response;
        } catch (Exception e) {
            // The one-entry error map is immutable, and its value is null when the exception has
            // no message.
            return Collections.singletonMap("error", e.getMessage());
        }
    }

    /**
     * 字段嵌索引召回接口
     * @param params 包含paramsList的map
     * @return 字段嵌索引召回结果列表
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> retrieveFields(Map<String, Object> params) {
        try {
            // Each entry carries its own query, table list and topK, so one call can mix different
            // tables and limits.
            List<Map<String, Object>> paramsList = (List<Map<String, Object>>) params.get("paramsList");

            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);

            List<Map<String, Object>> results = new java.util.ArrayList<>();
            for (Map<String, Object> item : paramsList) {
                String query = (String) item.get("query");
                List<String> tableName = (List<String>) item.get("tableName");
                Integer topK = (Integer) item.get("topK");
                try {
                    // An entry with a null query or a null or empty table list is rejected here.
                    // The exception is caught just below, so it only marks that entry as failed; a
                    // null topK is passed through as is.
                    if (query != null && (tableName != null && !tableName.isEmpty())) {
                        Map<String, Object> result = recallDomain.recallFields(query, tableName, topK);
                        results.add(result);
                    } else {
                        throw new IllegalArgumentException("query和tables不能为空");
                    }
                } catch (Exception ex) {
                    Map<String, Object> errorResult = new java.util.HashMap<>();
                    errorResult.put("query", query);
                    errorResult.put("error", ex.getMessage());
                    results.add(errorResult);
                }
            }

            Map<String, Object> response = new java.util.HashMap<>();
            response.put("data", results);
            return response;
        } catch (Exception e) {
            return Collections.singletonMap("error", e.getMessage());
        }
    }


    @SuppressWarnings("unchecked")
    public Map<String, Object> retrieveFilterValues(Map<String, Object> params) {
        try {
            // Unlike retrieveFields, every entry is converted first and the whole batch goes to
            // the domain in one call, so any failure produces the single error map instead of
            // per-entry errors.
            List<Map<String, Object>> paramsList = (List<Map<String, Object>>) params.get("paramsList");

            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);

            List<RecallFilterValuesParam> requestParams = new ArrayList<>();
            for (Map<String, Object> item : paramsList) {
                String subjectId = (String) item.get("subjectId");
                String tableName = (String) item.get("tableName");
                // topK accepts any Number and is truncated with intValue, so 5L gives 5 and 5.9
                // gives 5; a missing or non-numeric value gives null.
                Object topK = item.get("topK");
                requestParams.add(new RecallFilterValuesParam(
                        (String) item.get("query"),
                        subjectId,
                        tableName,
                        (String) item.get("field"),
                        topK instanceof Number ? ((Number) topK).intValue() : null));
            }

            List<Map<String, Object>> results = recallDomain.recallFilterValuesBatch(requestParams);

            Map<String, Object> response = new java.util.HashMap<>();
            response.put("data", results);
            return response;
        } catch (Exception e) {
            return Collections.singletonMap("error", e.getMessage());
        }
    }

    /**
     * 推荐Join接口
     * @param params 包含tables列表的map
     * @return Join建议结果
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> suggestJoins(Map<String, Object> params) {
        try {
            List<String> tables = (List<String>) params.get("tables");
            // With zero or one table, the IllegalArgumentException is caught below, so the caller
            // gets an error map containing this message, not an exception.
            if (tables == null || tables.size() < 2) {
                throw new IllegalArgumentException("至少需要2个tables");
            }

            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);

            return recallDomain.suggestJoins(tables);
        } catch (Exception e) {
            return Collections.singletonMap("error", e.getMessage());
        }
    }

    /**
     * 获取表元数据接口
     * @param params 包含paramsList的map，每个元素包含tableName
     * @return 表元数据结果列表
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getTableMetadata(Map<String, Object> params) {
        try {
            List<Map<String, Object>> paramsList = (List<Map<String, Object>>) params.get("paramsList");

            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);

            // Null table names are kept in the list, so the batch has one entry per request entry
            // in the same order.
            List<String> tableNames = paramsList.stream().map(item -> (String) item.get("tableName"))
                    .collect(Collectors.toList());
            List<Map<String, Object>> results = recallDomain.getTableMetadataBatch(tableNames);

            Map<String, Object> response = new java.util.HashMap<>();
            response.put("data", results);
            return response;
        } catch (Exception e) {
            return Collections.singletonMap("error", e.getMessage());
        }
    }

    /**
     * 获取字段元数据接口
     * @param params 包含paramsList的map，每个元素包含tableName和fieldName
     * @return 字段元数据结果列表
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getFieldMetadata(Map<String, Object> params) {
        try {
            List<Map<String, Object>> paramsList = (List<Map<String, Object>>) params.get("paramsList");

            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);

            List<GetFieldMetadataParam> requestParams = new ArrayList<>();
            for (Map<String, Object> item : paramsList) {
                // Each entry becomes one parameter object pairing a table name with a field name;
                // missing keys give null values.
                requestParams.add(new GetFieldMetadataParam((String) item.get("tableName"), (String) item.get("fieldName")));
            }

            List<Map<String, Object>> results = recallDomain.getFieldMetadataBatch(requestParams);

            Map<String, Object> response = new java.util.HashMap<>();
            response.put("data", results);
            return response;
        } catch (Exception e) {
            return Collections.singletonMap("error", e.getMessage());
        }
    }

    public Map<String, Object> buildSchemaContext(Map<String, Object> params) {
        try {
            // Reads only the retrieval id and passes it to the domain, which builds the schema
            // context from it.
            String retrievalId = (String) params.get("retrievalId");

            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);

            return recallDomain.buildSchemaContext(retrievalId);
        } catch (Exception e) {
            return Collections.singletonMap("error", e.getMessage());
        }
    }

    public Map<String, Object> explainRetrievalResult(Map<String, Object> params) {
        try {
            // Same shape as buildSchemaContext: one retrieval id in, the domain's map returned
            // unchanged or an error map on failure.
            String retrievalId = (String) params.get("retrievalId");

            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);

            return recallDomain.explainRetrievalResult(retrievalId);
        } catch (Exception e) {
            return Collections.singletonMap("error", e.getMessage());
        }
    }

    public DirectSqlQueryResultDTO directSqlQuery(Map<String, Object> params) {
        try {
            String sql = (String) params.get("sql");
            // A null or empty SQL string is rejected before any parsing.
            if (sql == null || sql.isEmpty()) {
                throw new IllegalArgumentException("sql不能为空");
            }

            // The subject id comes from the first qualified table after FROM; if none can be
            // parsed the query fails.
            DirectSqlSubjectTableParser.QualifiedTableRef fromRef = DirectSqlSubjectTableParser.parseFirstQualifiedTableAfterFrom(sql);
            if (fromRef == null) {
                throw new IllegalArgumentException("无法从SQL中解析主题ID和表名");
            }

            String subjectId = fromRef.getSubjectId();
            // The subject id prefix is removed from the SQL before execution, so the engine
            // receives the SQL without it.
            String executionSql = DirectSqlSubjectTableParser.stripSubjectIdPrefix(sql, subjectId);
            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();

            return DirectSqlDataTableEngineExecutor.query(dbExecutor, subjectId, executionSql);
        } catch (Exception e) {
            // Every failure, including the validation errors above, is logged and rethrown as
            // KDBizException carrying only the message, so the original exception type does not
            // reach the caller.
            LogUtil.error("directSqlQuery error: " + e.getMessage(), e);
            throw new KDBizException(e.getMessage());
        }
    }

    public Object sqlQuery(Map<String, Object> params) {
        // Any KDBizException from directSqlQuery propagates; on success the DTO is converted into
        // fastjson's JSON structure.
        DirectSqlQueryResultDTO directSqlQueryResultDTO = directSqlQuery(params);
        return JSONObject.toJSON(directSqlQueryResultDTO);
    }

    public Map<String, Object> getDatasetInfo(Map<String, Object> params) {
        try {
            String subjectId = (String) params.get("subjectId");
            // Both path filters accept either a list or a comma-separated string and are
            // normalized by toStringList.
            List<String> tablePaths = toStringList(params.get("tablePaths"));
            List<String> fieldPaths = toStringList(params.get("fieldPaths"));

            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);

            return recallDomain.getAllDatasetInfo(subjectId, tablePaths, fieldPaths);
        } catch (Exception e) {
            return Collections.singletonMap("error", e.getMessage());
        }
    }

    // 将列表或逗号分隔的字符串转换为去空的字符串列表
    private static List<String> toStringList(Object raw) {
        // Returns null for null input, for a blank string and for any other type, such as an
        // Integer. Nulls are skipped from a list, but list items are neither trimmed nor filtered
        // for emptiness, so [null,"x",""] gives ["x",""] and an empty list gives an empty list. A
        // string is split on commas and each part is trimmed, so " a, ,b " gives ["a","b"].
        if (raw == null) {
            return null;
        }
        if (raw instanceof List<?>) {
            List<?> list = (List<?>) raw;
            List<String> result = new ArrayList<>(list.size());
            for (Object item : list) {
                if (item != null) {
                    result.add(item.toString());
                }
            }
            return result;
        }
        if (raw instanceof String) {
            String s = ((String) raw).trim();
            if (s.isEmpty()) {
                return null;
            }
            String[] parts = s.split(",");
            List<String> result = new ArrayList<>(parts.length);
            for (String p : parts) {
                String trimmed = p.trim();
                if (!trimmed.isEmpty()) {
                    result.add(trimmed);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 获取直达查询表信息接口
     * @param params 包含subjectId、tableName的map
     * @return 表字段信息结果
     */
    public Map<String, Object> getTableInfo(Map<String, Object> params) {
        try {
            // Both values are taken as they are, with no null check; the domain receives them
            // unchanged.
            String subjectId = (String) params.get("subjectId");
            String tableName = (String) params.get("tableName");
            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);

            return recallDomain.getTableInfo(subjectId, tableName);
        } catch (Exception e) {
            return Collections.singletonMap("error", e.getMessage());
        }
    }

    /**
     * 获取字段枚举值接口
     * @param params 包含subjectId、tableName、fieldNames、topK的map
     * @return 字段枚举值结果
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getFieldEnumValues(Map<String, Object> params) {
        try {
            String subjectId = (String) params.get("subjectId");
            String tableName = (String) params.get("tableName");
            // The casts require a List and an Integer; any other type throws ClassCastException,
            // which becomes the error map.
            List<String> fieldNames = (List<String>) params.get("fieldNames");
            Integer topK = (Integer) params.get("topK");

            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ABIRecallDomain recallDomain = new ABIRecallDomain(dbExecutor);

            return recallDomain.getFieldEnumValues(subjectId, tableName, fieldNames, topK);
        } catch (Exception e) {
            return Collections.singletonMap("error", e.getMessage());
        }
    }

    /**
     * SQL执行接口
     * @param params 包含subjectId和sql的map
     * @return SQL查询结果
     */
    public Map<String, Object> sqlExecute(Map<String, Object> params) {
        try {
            // Unlike directSqlQuery, the subject id is given explicitly and the SQL runs
            // unchanged, with no FROM parsing and no empty check here.
            String subjectId = (String) params.get("subjectId");
            String sql = (String) params.get("sql");

            UserContext.setCurrent(getUserContext());
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();

            DirectSqlQueryResultDTO result = DirectSqlDataTableEngineExecutor.query(dbExecutor, subjectId, sql);

            Map<String, Object> response = new java.util.HashMap<>();
            // Only the row count and the rows from the DTO are returned; every other field of the
            // result is dropped.
            response.put("rowCount", result.getRowCount());
            response.put("data", result.getRows());
            return response;
        } catch (Exception e) {
            return Collections.singletonMap("error", e.getMessage());
        }
    }
}
