/*
 * Sets up this module at startup by filling static registries and factories with its
 * implementations, and holds no state of its own. Its initialize override runs straight through
 * with no branches except the license-checker choice. It registers strategy objects, binds request
 * paths to service classes, and keys message, schedule and resource-manager domain classes by enum
 * codes. It then adds space id converters and access deciders, and ends with an anonymous
 * data-source creator provider. The order of calls inside initialize is the only sequencing the
 * file defines, and initializationOrder reports a fixed value of 1.
 */
package kd.bos.mservice.abi.integration.service;

import com.kingdee.abi.access.AccessDeciderCommittee;
import com.kingdee.abi.ai.recall.AiConfigSyncExtractDataListener;
import com.kingdee.abi.ai.recall.AiConfigSyncStrategyImpl;
import com.kingdee.abi.ai.report.service.AiDocService;
import com.kingdee.abi.behavior.accessrecord.AccessRecordService;
import com.kingdee.abi.behavior.stat.domain.StatisticsDomainFactory;
import com.kingdee.abi.chart.ChartService;
import com.kingdee.abi.codelibrary.domain.CodeLibResInfoManagerDomain;
import com.kingdee.abi.codelibrary.service.CodeLibService;
import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.MultiSpaceAccessDecider;
import com.kingdee.abi.collaboration.access.SpaceAccessDecider;
import com.kingdee.abi.collaboration.access.SpaceAccessStrategy;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.collaboration.handler.CollaborationSpaceAppHandlerFactory;
import com.kingdee.abi.collaboration.message.CollaborationSpaceMessageDomain;
import com.kingdee.abi.collaboration.model.AppType;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.common.extension.api.AbstractInitializeService;
import com.kingdee.abi.common.grammar.funcimpl.WorkTimeFunctions;
import com.kingdee.abi.common.heartbeat.DataSourceHandler;
import com.kingdee.abi.common.i18n.factory.LanguageFactory;
import com.kingdee.abi.common.initialize.DataInitializeManager;
import com.kingdee.abi.common.lock.ResourceLockFactory;
import com.kingdee.abi.common.permission.MenuAccessClassDecider;
import com.kingdee.abi.common.permission.MenuAccessMethodDecider;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.config.ConfigManager;
import com.kingdee.abi.data.domain.macro.RuntimeMacroRegister;
import com.kingdee.abi.data.domain.source.db.QingTableFieldHelper;
import com.kingdee.abi.data.domain.source.db.TableFieldHelper;
import com.kingdee.abi.data.model.runtime.compare.supplier.SQLMacroVarCompareApiSuppiler;
import com.kingdee.abi.dbmanage.model.RefFromType;
import com.kingdee.abi.dbmanage.reference.DBRefDetailProviderFactory;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.filesystem.manager.heartbeat.AbstractHeartbeatTempFileHandler;
import com.kingdee.abi.fontlibrary.domain.FontLibResInfoManagerDomain;
import com.kingdee.abi.imagelibrary.ImageLibraryService;
import com.kingdee.abi.imagelibrary.domian.ImgLibResInfoManagerDomain;
import com.kingdee.abi.linkage.LinkageService;
import com.kingdee.abi.macro.domain.DesignTimeMacroRegister;
import com.kingdee.abi.macro.domain.MacroDomainRegister;
import com.kingdee.abi.macro.domain.SQLMacroDomain;
import com.kingdee.abi.macro.model.MacroType;
import com.kingdee.abi.manage.ThemeService;
import com.kingdee.abi.manage.accessanalysis.AccessAnalysisService;
import com.kingdee.abi.manage.domain.ThemeResInfoManagerDomain;
import com.kingdee.abi.manage.domain.ThemeScheduleExecuteDomain;
import com.kingdee.abi.manage.handover.HandOverService;
import com.kingdee.abi.manage.handover.domain.HandlerOverMessageDomain;
import com.kingdee.abi.manage.resourcestatistics.StatisticsService;
import com.kingdee.abi.map.MapDesignerServiceImpl;
import com.kingdee.abi.map.MapLoader;
import com.kingdee.abi.map.MapManageService;
import com.kingdee.abi.message.MessageManageService;
import com.kingdee.abi.message.domain.MessageDomainFactory;
import com.kingdee.abi.message.model.BizTypeEnum;
import com.kingdee.abi.newpublish.domain.support.IPublishDataSourceCreatorProvider;
import com.kingdee.abi.newpublish.domain.support.PublishDataSourceCreatorFactory;
import com.kingdee.abi.preset.domain.PresetManageDomain;
import com.kingdee.abi.publish.PublishServcieFacade;
import com.kingdee.abi.publish.domain.LappSyncPubMessageDomain;
import com.kingdee.abi.publish.domain.PublishAuthorizedMessageDomain;
import com.kingdee.abi.publish.domain.PublishInfoScheduleExecuteDomain;
import com.kingdee.abi.publish.domain.PublishResInfoManagerDomain;
import com.kingdee.abi.publish.target.analysiscenter.AnalysisCenterRuntimeService;
import com.kingdee.abi.publish.target.card.CardRuntimeService;
import com.kingdee.abi.publish.target.email.domain.EmailScheduleExecuteDomain;
import com.kingdee.abi.publish.target.lapp.LappScheduleExecuteDomain;
import com.kingdee.abi.resource.domain.ResInfoManagerDomainFactory;
import com.kingdee.abi.resource.model.ResInfoManagerType;
import com.kingdee.abi.resource.model.ResourceType;
import com.kingdee.abi.resource.operator.ChartResourceContentOperator;
import com.kingdee.abi.resource.operator.DashboardResourceContentOperator;
import com.kingdee.abi.resource.operator.DocReportResourceContentOperator;
import com.kingdee.abi.resource.operator.ResourceOperatorRegistry;
import com.kingdee.abi.schedule.domain.ScheduleExecuteDomainFactory;
import com.kingdee.abi.schedule.model.ScheduleMethodNameEnum;
import com.kingdee.abi.schema.SchemaManageService;
import com.kingdee.abi.schema.domain.SchemaMessageDomain;
import com.kingdee.abi.service.Associate;
import com.kingdee.abi.service.CoreService;
import com.kingdee.abi.subject.domain.DataExtractorMessageDomain;
import com.kingdee.abi.subject.plugin.FileExtensionPluginManager;
import com.kingdee.abi.table.domain.SourceTableScheduleExecuteDomain;
import com.kingdee.abi.table.event.ExtractDataListenerRegistry;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.MethodInvokeUtil;

import kd.ai.httpsse.service.ServiceInfoRepo;
import kd.bos.mservice.abi.ai.common.sse.ABISSEService;
import kd.bos.mservice.abi.ai.harness.OpenCodeChatService;
import kd.bos.mservice.abi.ai.service.AiQueryService;
import kd.bos.mservice.abi.aianalysis.AIAnalysisService;
import kd.bos.mservice.abi.aiassistant.EmbeddedAssistantService;
import kd.bos.mservice.abi.aiassistant.domain.EmbeddingNecessaryJudge;
import kd.bos.mservice.abi.bill.BillService;
import kd.bos.mservice.abi.common.behavior.BehaviorService;
import kd.bos.mservice.abi.common.grammar.funcimpl.worktime.QingWorkTimeCalculator;
import kd.bos.mservice.abi.common.security.COSMICLicenseChecker;
import kd.bos.mservice.abi.common.security.EncryptDataLicenseCheckerImpl;
import kd.bos.mservice.abi.common.security.JDYLicenceChecker;
import kd.bos.mservice.abi.config.ConfigSettingZkImpl;
import kd.bos.mservice.abi.dashboard.DashboardService;
import kd.bos.mservice.abi.dashboard.EmailPushDsbEditService;
import kd.bos.mservice.abi.dashboard.LappPushDsbEditService;
import kd.bos.mservice.abi.dashboard.PublishedDsbEditService;
import kd.bos.mservice.abi.dashboard.RuntimeDashboardService;
import kd.bos.mservice.abi.data.domain.ERPCloudEntitySourceDomain;
import kd.bos.mservice.abi.data.extend.impl.FileExtensionPluginGetterImpl;
import kd.bos.mservice.abi.dbmanage.DBManageService;
import kd.bos.mservice.abi.distribute.CosmicTaskDistributeStrategyImpl;
import kd.bos.mservice.abi.extension.common.EntityPostProcessorFactory;
import kd.bos.mservice.abi.fontlibrary.service.FontLibService;
import kd.bos.mservice.abi.imexport.integration.cardctrl.CardCtrlImExportRegister;
import kd.bos.mservice.abi.integration.bizstrategy.impl.AppMenuManageDomainStrategy;
import kd.bos.mservice.abi.integration.bizstrategy.impl.AppMenuServiceStrategy;
import kd.bos.mservice.abi.integration.bizstrategy.impl.COSMICEnumValueStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.COSMICExcelCustomStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.COSMICQingDbCenterStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.DBConnectionCheckerStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.DBSupportStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.EnvironmentStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.ExportPermissionChecker;
import kd.bos.mservice.abi.integration.bizstrategy.impl.GetImgContentStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.LappPrivateStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.LappStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.LinkageStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.OpLogStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.PresetStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.PublishAppMenuStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.PublishStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.QHFStrategyImpl;
import kd.bos.mservice.abi.macro.DBCenterSourceMacroRefCollector;
import kd.bos.mservice.abi.macro.DBRefDetailProvider;
import kd.bos.mservice.abi.macro.MacroExecutorImpl;
import kd.bos.mservice.abi.macro.MacroService;
import kd.bos.mservice.abi.macro.SQLMacroVarCompareProviderImpl;
import kd.bos.mservice.abi.macro.domain.EntityMacroDomain;
import kd.bos.mservice.abi.macro.service.MacroEntityService;
import kd.bos.mservice.abi.map.MapLibraryLoaderImpl;
import kd.bos.mservice.abi.newdashboard.DashboardDesignService;
import kd.bos.mservice.abi.preparedata.ABIPrepareDataService;
import kd.bos.mservice.abi.preset.CosmicFontLibIntegratedTool;
import kd.bos.mservice.abi.preset.CosmicHomePageCardUpdater;
import kd.bos.mservice.abi.publish.appmenu.AppMenuService;
import kd.bos.mservice.abi.publish.card.CardService;
import kd.bos.mservice.abi.publish.email.EmailManageService;
import kd.bos.mservice.abi.publish.lapp.IERPLappServcie;
import kd.bos.mservice.abi.publish.lapp.privatelapp.LappPrivateInitializer;
import kd.bos.mservice.abi.publish.selectpublish.SelectPublishService;
import kd.bos.mservice.abi.schedule.executer.impl.EmailPublishScheduleExecutor;
import kd.bos.mservice.abi.schedule.executer.impl.PushScheduleExecutor;
import kd.bos.mservice.abi.schedule.executer.impl.SourceTableExtractDataScheduleExecutor;
import kd.bos.mservice.abi.schedule.executer.impl.SubjectExtractDataScheduleExecutor;
import kd.bos.mservice.abi.schedule.executer.impl.UpdateLappThumbnailScheduleExecutor;
import kd.bos.mservice.abi.schema.COSMICQingCustomSchemaStrategyImpl;
import kd.bos.mservice.abi.schema.SchemaExportStrategyImpl;
import kd.bos.mservice.abi.space.CollaborationSpaceQingHandler;
import kd.bos.mservice.abi.space.QingCollaborationDataInitializer;
import kd.bos.mservice.abi.space.publish.CardGroupIdConverter;
import kd.bos.mservice.abi.space.publish.EmailPushIdConverter;
import kd.bos.mservice.abi.space.publish.EmailSenderIdConverter;
import kd.bos.mservice.abi.space.publish.LappGroupIdConverter;
import kd.bos.mservice.abi.space.publish.LappPushIdConverter;
import kd.bos.mservice.abi.space.publish.PublishIdConverter;
import kd.bos.mservice.abi.space.subject.ResourceDirectoryIdConverter;
import kd.bos.mservice.abi.space.subject.ResourceIdConverter;
import kd.bos.mservice.abi.space.subject.SubjectIdConverter;
import kd.bos.mservice.abi.space.theme.BizTagConverter;
import kd.bos.mservice.abi.space.theme.SchemaIdConverter;
import kd.bos.mservice.abi.space.theme.ThemeGroupIdConverter;
import kd.bos.mservice.abi.space.theme.ThemeIdConverter;
import kd.bos.mservice.abi.stat.domain.QingAnalysisStatisticsDomain;
import kd.bos.mservice.abi.util.AssociateInjector;
import kd.bos.mservice.abi.util.IntegratedHelperImpl;
import kd.bos.mservice.abi.workbench.WorkbenchRegister;
import kd.bos.mservice.abi.workbench.service.WorkbenchService;
import kd.bos.mservice.abishared.ai.listmeta.data.EmbeddingNecessaryHelper;
import kd.bos.mservice.abishared.common.i18n.langmessage.ResManagerLangMessage;
import kd.bos.mservice.abishared.common.resourcelock.ResourceLockFactoryImpl;
import kd.bos.mservice.abishared.common.schedule.domain.QuartzMessageDomain;
import kd.bos.mservice.abishared.integration.COSMICResponseImpl;
import kd.bos.mservice.abishared.integration.bizstrategyimpl.CollaborationStrategyImpl;
import kd.bos.mservice.abishared.space.DBSpacePermissionProvider;
import kd.bos.mservice.abishared.space.SpaceAccessInterceptor;
import kd.bos.service.ServiceFactory;

/**
 * 星瀚环境初始化类
 *
 */
@SuppressWarnings("rawtypes")
public class COSMICInitializeService extends AbstractInitializeService {
	
	
	/**
	 * Runs every registration in one pass and returns nothing. The pass goes through strategies,
	 * static regist hooks, path-to-service bindings, message and schedule domains, resource
	 * operators, space access wiring and the publish data-source provider. Only the SSE
	 * registration is wrapped in a try block, so an exception from any other call leaves
	 * initialize at that point and none of the later registrations happen. Unchecked and
	 * deprecation warnings are suppressed for the whole method, and rawtypes for the whole class.
	 */
	@SuppressWarnings({"unchecked","deprecation"})
	@Override
	public void initialize() {
		
		//注册ABI服务实现
		ServiceFactory.putService("ABIServiceImpl", "kd.bos.mservice.abi.ABIServiceImpl");
		
		// 取枚举值策略实现类
		CustomStrategyRegistrar.register(new COSMICEnumValueStrategyImpl());
		
		// 自定义excel策略实现类
		CustomStrategyRegistrar.register(new COSMICExcelCustomStrategyImpl());
		
		// 数据库中心策略类
		CustomStrategyRegistrar.register(new COSMICQingDbCenterStrategyImpl());
		
		// Servlet响应输出处理的策略类
		CustomStrategyRegistrar.register(new COSMICResponseImpl());
		
		// 连通性校验策略类
		CustomStrategyRegistrar.register(new DBConnectionCheckerStrategyImpl());
		
		// lapp门户策略类
		CustomStrategyRegistrar.register(new LappStrategyImpl());
		
		// 私有域lapp门户策略类
		CustomStrategyRegistrar.register(new LappPrivateStrategyImpl());
		
		// 预置的业务实现
		CustomStrategyRegistrar.register(new PresetStrategyImpl());
		
		// QHF业务策略类
		CustomStrategyRegistrar.register(new QHFStrategyImpl());
		
		// 联动业务策略类
		CustomStrategyRegistrar.register(new LinkageStrategyImpl());
		
		// 方案导出、复制策略类
		CustomStrategyRegistrar.register(new SchemaExportStrategyImpl());
		// A second schema strategy is registered right after the export/copy one, under the same
		// heading, so both instances go to the registrar one after the other.
		CustomStrategyRegistrar.register(new COSMICQingCustomSchemaStrategyImpl());
		
		// 数据库支持策略类
		CustomStrategyRegistrar.register(new DBSupportStrategyImpl());
		
		// 集成助手
		CustomStrategyRegistrar.register(new IntegratedHelperImpl());
		
		// 应用门户发布方式
		CustomStrategyRegistrar.register(new PublishAppMenuStrategyImpl());
		// This and the next two calls belong to the app-menu publish group, together with
		// PublishAppMenuStrategyImpl just above. Each is a fresh instance made here and not kept
		// anywhere in this class.
		CustomStrategyRegistrar.register(new AppMenuServiceStrategy());
		// The last of the app-menu strategy instances. It is registered before
		// AppMenuService.regist() runs further down.
		CustomStrategyRegistrar.register(new AppMenuManageDomainStrategy());
		
		// 兼容cosmic 版本检查
		CustomStrategyRegistrar.register(new EncryptDataLicenseCheckerImpl());
		
		//发布实现
		CustomStrategyRegistrar.register(new PublishStrategyImpl());

		//导出逻辑
		CustomStrategyRegistrar.register(new ExportPermissionChecker());
		
		// 设置当前环境策略类
		CustomStrategyRegistrar.register(new EnvironmentStrategyImpl());
		
		// 获取日志内容
		CustomStrategyRegistrar.register(new OpLogStrategyImpl());
			
		// 获取图片内容
		CustomStrategyRegistrar.register(new GetImgContentStrategyImpl());
		
		// 协同相关
		CustomStrategyRegistrar.register(new CollaborationStrategyImpl());
		
		// 注册AI配置同步策略
		CustomStrategyRegistrar.register(new AiConfigSyncStrategyImpl());
		
		// 注册分布式任务策略类
		CustomStrategyRegistrar.register(new CosmicTaskDistributeStrategyImpl());
		
		// The product code is read once, from a JVM system property, while initialize runs.
		// Changing the property afterwards does not change which license checker was registered.
		String currentProductCode = System.getProperty("abi.product.code");
		// The literal is compared against the property value, so a null (unset property) gives
		// false rather than throwing. The comparison is case-sensitive. For example,
		// -Dabi.product.code=JDY picks the JDY checker, while an unset property or "jdy" falls
		// through to the COSMIC checker.
		if ("JDY".equals(currentProductCode)) {
			// Exactly one license checker is registered per run, chosen by the branch above, and
			// it is never both.
			CustomStrategyRegistrar.register(new JDYLicenceChecker());
		} else {
			// 注册许可校验策略
			CustomStrategyRegistrar.register(new COSMICLicenseChecker());
		}
		
		// 实体数据源领域注册
		ERPCloudEntitySourceDomain.regist();
		
		// 初始化基础资料处理器
		EntityPostProcessorFactory.init();
		
		// 业务锁工厂
		ResourceLockFactory.regist(new ResourceLockFactoryImpl());

		// 应用门户发布方式初始化
		AppMenuService.regist();

		// lapp发布初始化
		IERPLappServcie.regist();
		
		// 邮件调度 初始化
		EmailManageService.regist();
		
		// card数据初始化
		CardService.regist();
		
		// bill初始化
		BillService.regist();
		
		// The config setting hook is attached to the ConfigManager singleton obtained through
		// getInstance(), not to a new manager. It comes after the AppMenuService, lapp, email,
		// card and bill regist calls in this method.
		ConfigManager.getInstance().hookConfigSetting(new ConfigSettingZkImpl());
		
		// 注册的注解生效
		MethodInvokeUtil.registMethodAnnotationInjector(Associate.class, new AssociateInjector());
		
		//注册地图底图加载处理器
		MapLibraryLoaderImpl mapLibraryLoader = new MapLibraryLoaderImpl();
		// The loader is built into a local variable and then handed to MapLoader's static hook.
		// This class keeps no other reference to it.
		MapLoader.hookMapLibraryLoader(mapLibraryLoader);
		
		//注册工作日历计算器
		QingWorkTimeCalculator qingWorkTimeCalculator = new QingWorkTimeCalculator();
		// The same pattern is used as for the map loader: a local QingWorkTimeCalculator instance
		// is passed to the static WorkTimeFunctions hook.
		WorkTimeFunctions.hookWorkTimeCalculator(qingWorkTimeCalculator);
		
		//注册SQL宏变量执行逻辑
		RuntimeMacroRegister.registMacroExecutor(new MacroExecutorImpl());
		
		//注册SQL宏变量设计时SQL语句解析服务
		DesignTimeMacroRegister.registBizMetaSourceRefCollector(new DBCenterSourceMacroRefCollector());

		//注册SQL宏变量编译比较服务
		SQLMacroVarCompareApiSuppiler.registMacroVarComparator(new SQLMacroVarCompareProviderImpl());

		//注册被引用详情服务
		DBRefDetailProviderFactory.regist(RefFromType.Macro, DBRefDetailProvider.class);
		
		// 宏变量 注册方式
		MacroDomainRegister.regist(MacroType.ENTITY, EntityMacroDomain.class);
		// The ENTITY and SQL macro types are bound to domain classes rather than instances, so
		// this call supplies a Class object alongside its MacroType key.
		MacroDomainRegister.regist(MacroType.SQL, SQLMacroDomain.class);
		
		// PresetManageDomain exposes nested factories. The home-page card updater goes to the
		// card-id updater factory, and the font-lib tool goes to the font-lib factory on the next
		// line.
		PresetManageDomain.PresetCardIdUpdaterFactory.register(new CosmicHomePageCardUpdater());
		// Registered right after the card updater. Both are new instances created inline.
		PresetManageDomain.PresetFontLibFactory.register(new CosmicFontLibIntegratedTool());
		
		// 卡片控件 注册导入导出
		CardCtrlImExportRegister.regist();

		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
		.regist("/abi/aiChat.do", OpenCodeChatService.class);
		// 智能问答
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/aiQuery.do", AiQueryService.class);
		// Binds the theme-manage path to ThemeService. Nothing in this method checks for
		// duplicates, and every path literal here is distinct.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/themeManage.do", ThemeService.class);
		// The analysis-center path maps to the runtime service class from the publish-target
		// package.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/analysisCenter.do", AnalysisCenterRuntimeService.class);
		// The prepare path maps to ABIPrepareDataService.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/prepare.do", ABIPrepareDataService.class);
		// The schema-manage path maps to SchemaManageService, separate from the schema strategies
		// registered earlier.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/schemaManage.do", SchemaManageService.class);
		// "/abi/dashboard.do" maps to DashboardService. This is a different path and class from
		// "/abi/runtimeDashboard.do" and "/abi/abiDashboard.do" further down.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/dashboard.do", DashboardService.class);
		// The core path maps to CoreService.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/core.do", CoreService.class);
		// The publishTo path maps to the publish facade class.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/publishTo.do", PublishServcieFacade.class);
		// The image-library path maps to ImageLibraryService. The image-library resource-manager
		// domain is registered separately further down.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/imagelib.do", ImageLibraryService.class);
		// Runtime dashboard viewing gets its own path and class, apart from the dashboard design
		// paths.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/runtimeDashboard.do", RuntimeDashboardService.class);
	
		// This and the next two bindings each map a separate edit path to a separate service, one
		// each for published, email-pushed and lapp-pushed dashboards.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/editPublishedDsb.do", PublishedDsbEditService.class);	

		// The edit path for email-pushed dashboards.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/editEmailPushDsb.do", EmailPushDsbEditService.class);

		// The edit path for lapp-pushed dashboards.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/editLappPushDsb.do", LappPushDsbEditService.class);	
			
		// IERPLappServcie is used twice in this method: its static regist() runs earlier, and here
		// its class is bound to the lapp path.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/lapp.do", IERPLappServcie.class);
			
		//card 相关
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/card.do", CardRuntimeService.class);
		
		// The linkage path maps to LinkageService, alongside the LinkageStrategyImpl registered as
		// a strategy earlier.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/linkage.do", LinkageService.class);
		
		// Map management and map design use two different paths and classes. The designer is bound
		// to an implementation class directly.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/mapManage.do", MapManageService.class);

		// The map designer path maps to MapDesignerServiceImpl.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/mapDesigner.do", MapDesignerServiceImpl.class);
		
		//工作台
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/workbench.do", WorkbenchService.class);
		
		// The embedded-assistant path maps to EmbeddedAssistantService. Its embedding judge is set
		// separately through EmbeddingNecessaryHelper later on.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/embeddedAssistant.do", EmbeddedAssistantService.class);
		
		// 宏变量管理
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/macroManage.do", MacroService.class);
		
		// 数据库管理
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/dbManage.do", DBManageService.class);

		// 管理交接
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/managementHandOver.do", HandOverService.class);

		// 资源统计
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/resourceStatistics.do", StatisticsService.class);
		// The message-manage path maps to MessageManageService. The message domain classes it
		// relates to are registered by biz type below.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/messageManage.do", MessageManageService.class);
			
		// The behavior-context path maps to BehaviorService.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/loadBehaviorContext.do", BehaviorService.class);
		// Access analysis and access records get separate paths and classes.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/accessAnalysis.do", AccessAnalysisService.class);

		// The access-record path maps to AccessRecordService.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/accessRecord.do", AccessRecordService.class);
		
		//组件推送
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/selectPublish.do", SelectPublishService.class);
		
		// The font-lib path maps to FontLibService. The font-lib resource-manager domain is
		// registered further down.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/fontLib.do", FontLibService.class);
		
		// This path starts its file name with upper-case letters, unlike the other paths here.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/AIAnalysis.do", AIAnalysisService.class);

		// Macro entity handling has its own path, apart from "/abi/macroManage.do".
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/macroEntity.do", MacroEntityService.class);
		
		// The code-lib path maps to CodeLibService, paired with the CODE_LIB resource-manager
		// domain registered below.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
			.regist("/abi/codeLib.do", CodeLibService.class);
		// Dashboard design uses "/abi/abiDashboard.do", which is distinct from "/abi/dashboard.do"
		// above.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/abiDashboard.do", DashboardDesignService.class);
		// The AI document path maps to AiDocService.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/aiDoc.do", AiDocService.class);
		// This is the last path binding, mapping the chart path to ChartService. The resource
		// operators follow right after.
		com.kingdee.abi.common.framework.server.dependency.ServiceFactory
				.regist("/abi/chart.do", ChartService.class);
		// Content operators are keyed by ResourceType and registered as instances. Each of
		// REPORT_DOC, DASHBOARD and CHART gets its own operator.
		ResourceOperatorRegistry.register(ResourceType.REPORT_DOC, new DocReportResourceContentOperator());
		// The DASHBOARD key gets DashboardResourceContentOperator.
		ResourceOperatorRegistry.register(ResourceType.DASHBOARD, new DashboardResourceContentOperator());
		// The CHART key gets ChartResourceContentOperator.
		ResourceOperatorRegistry.register(ResourceType.CHART, new ChartResourceContentOperator());

		// 消息管理 注册消息实体
		MessageDomainFactory.regist(BizTypeEnum.HAND_OVER_NEWS.getBizType(),HandlerOverMessageDomain.class);
		// Message domains are keyed by the string from getBizType(), not by the enum constant
		// itself. This call and the next three bind four QUARTZ biz types to the same
		// QuartzMessageDomain class.
		MessageDomainFactory.regist(BizTypeEnum.QUARTZ_NEWS.getBizType(),QuartzMessageDomain.class);
		// The second QUARTZ biz type mapped to QuartzMessageDomain.
		MessageDomainFactory.regist(BizTypeEnum.QUARTZ_SUCCESS.getBizType(),QuartzMessageDomain.class);
		// The third QUARTZ biz type mapped to QuartzMessageDomain.
		MessageDomainFactory.regist(BizTypeEnum.QUARTZ_WARNINGRULE_UNMATCHED.getBizType(),QuartzMessageDomain.class);
		// The fourth and last QUARTZ biz type mapped to QuartzMessageDomain.
		MessageDomainFactory.regist(BizTypeEnum.QUARTZ_PUSH_PART_FAIL.getBizType(),QuartzMessageDomain.class);
		// THEME_SUCCESS is the only biz type bound to DataExtractorMessageDomain here.
		MessageDomainFactory.regist(BizTypeEnum.THEME_SUCCESS.getBizType(), DataExtractorMessageDomain.class);
		//发布消息
		MessageDomainFactory.regist(BizTypeEnum.AUTHORIZED_NEWS.getBizType(),PublishAuthorizedMessageDomain.class);
		//同步应用角色与消息
		MessageDomainFactory.regist(BizTypeEnum.LAPP_SYNC_ROLE.getBizType(),LappSyncPubMessageDomain.class);
		//协同空间相关消息
		MessageDomainFactory.regist(BizTypeEnum.COLLABORATION_SPACE_IN.getBizType(), CollaborationSpaceMessageDomain.class);
		// The three collaboration-space biz types (in, out and role change) all share
		// CollaborationSpaceMessageDomain.
		MessageDomainFactory.regist(BizTypeEnum.COLLABORATION_SPACE_OUT.getBizType(), CollaborationSpaceMessageDomain.class);
		// The role-change type is the third one mapped to CollaborationSpaceMessageDomain.
		MessageDomainFactory.regist(BizTypeEnum.COLLABORATION_SPACE_CHANGE_ROLE.getBizType(), CollaborationSpaceMessageDomain.class);

		//注册嵌入方案消息领域
		MessageDomainFactory.regist(BizTypeEnum.QING_SHARE_EMBEDDED_SCHEME.getBizType(), SchemaMessageDomain.class);

		// 定时任务 注册定时任务实体
		// 发布任务
		ScheduleExecuteDomainFactory.regist(ScheduleMethodNameEnum.PUSH_EXECUTE.getScheduleMethodName(),LappScheduleExecuteDomain.class);
		//邮件推送
		ScheduleExecuteDomainFactory.regist(ScheduleMethodNameEnum.EMAIL_PUBLISH_EXECUTE.getScheduleMethodName(),EmailScheduleExecuteDomain.class);
		//更新lapp封面
		ScheduleExecuteDomainFactory.regist(ScheduleMethodNameEnum.UPDATE_LAPP_THUMBNAIL.getScheduleMethodName(),PublishInfoScheduleExecuteDomain.class);

		// 抽取数据
		ScheduleExecuteDomainFactory.regist(ScheduleMethodNameEnum.EXTRACT_THEME_DATA.getScheduleMethodName(), ThemeScheduleExecuteDomain.class);

		//源表数据抽取任务
		ScheduleExecuteDomainFactory.regist(ScheduleMethodNameEnum.ABI_SOURCE_TABLE_EXTRACT_DATA.getScheduleMethodName(), SourceTableScheduleExecuteDomain.class);
		// 定时任务 注册调度实体
		// 邮件发布
		EmailPublishScheduleExecutor.regist();
		// 门户推送
		PushScheduleExecutor.regist();
		// 抽取任务
		SubjectExtractDataScheduleExecutor.regist();

		//更新lapp封面
		UpdateLappThumbnailScheduleExecutor.regist();

		// 源表数据抽取任务
		SourceTableExtractDataScheduleExecutor.regist();
		
		//注册资源管理领域类
		ResInfoManagerDomainFactory.registerResInfoManagerDomain(ResInfoManagerType.THEME, ThemeResInfoManagerDomain.class);
		// Resource-manager domains are keyed by ResourceInfoManagerType and given as classes.
		// THEME is registered just above this one.
		ResInfoManagerDomainFactory.registerResInfoManagerDomain(ResInfoManagerType.PUBLISH, PublishResInfoManagerDomain.class);	
		// The image-library domain comes from the package spelled "domian", used as it stands.
		ResInfoManagerDomainFactory.registerResInfoManagerDomain(ResInfoManagerType.IMAGE_LIBRARY, ImgLibResInfoManagerDomain.class);	
		// The FONT_LIB type is bound to FontLibResInfoManagerDomain.
		ResInfoManagerDomainFactory.registerResInfoManagerDomain(ResInfoManagerType.FONT_LIB, FontLibResInfoManagerDomain.class);
		// CODE_LIB is the last of the five resource-manager types registered here.
		ResInfoManagerDomainFactory.registerResInfoManagerDomain(ResInfoManagerType.CODE_LIB, CodeLibResInfoManagerDomain.class);
		
		// 系统统计领域类注册 
		StatisticsDomainFactory.register(QingAnalysisStatisticsDomain.class);
		
		// A no-argument static hook on WorkbenchRegister. The workbench path itself was bound to
		// WorkbenchService earlier.
		WorkbenchRegister.regist();
		
		// 注册 私有域门户 定时任务实体
		LappPrivateInitializer.init();
		
		// 注册sse service
		 try {
	            // The key is the fully qualified class name, given with the class object and the
	            // literal "abi". The repo comes from ServiceInfoRepo.current() at the moment this
	            // line runs.
	            ServiceInfoRepo.current().register(ABISSEService.class.getName(), ABISSEService.class, "abi");
	        } catch (Throwable t) {
	            // Any Throwable from the SSE registration is only logged. Initialization then
	            // continues with the language pack and everything after it, so a failure here
	            // leaves the rest of the wiring in place.
	            LogUtil.error(t);
	        }
		// 注册各个模块的语言包
		LanguageFactory.register(new ResManagerLangMessage());
		
		//取数表字段处理工具
		TableFieldHelper.register(AppType.ABI, new QingTableFieldHelper());
		
		//注册嵌入式AI
		EmbeddingNecessaryHelper.setImpl(new EmbeddingNecessaryJudge());
		
		//临时文件清理，注册数据源处理程序 
		AbstractHeartbeatTempFileHandler.setDataSourceHandler(new DataSourceHandler());
		
		//注册取扩展数据类扩展能力的实现
		FileExtensionPluginManager.registerGetter(new FileExtensionPluginGetterImpl());
		
		//注册协同空间处理器
		CollaborationSpaceAppHandlerFactory.registerConstructor(AppType.ABI, CollaborationSpaceQingHandler.class);
		
		//注册协同空间初始化处理器
		DataInitializeManager.registerDataInitializer(new QingCollaborationDataInitializer());
		
		//注册空间资源ID转换器及空间权限提供者
		SpaceAccessStrategy.INSTANCE
				.addIdConverter(SpaceResourceEnum.SPACE, new ISpaceIdConverter.NoOpSpaceIdConverter())
				.addIdConverter(SpaceResourceEnum.THEME, new ThemeIdConverter())
				.addIdConverter(SpaceResourceEnum.THEME_GROUP, new ThemeGroupIdConverter())
				.addIdConverter(SpaceResourceEnum.SCHEMA, new SchemaIdConverter())
				.addIdConverter(SpaceResourceEnum.PUBLISH, new PublishIdConverter())
				.addIdConverter(SpaceResourceEnum.LAPP_PUSH, new LappPushIdConverter())
				.addIdConverter(SpaceResourceEnum.LAPP_GROUP, new LappGroupIdConverter())
				.addIdConverter(SpaceResourceEnum.EMAIL_PUSH, new EmailPushIdConverter())
				.addIdConverter(SpaceResourceEnum.EMAIL_SENDER, new EmailSenderIdConverter())
				.addIdConverter(SpaceResourceEnum.BIZ_TAG, new BizTagConverter())
				.addIdConverter(SpaceResourceEnum.CARD_GROUP, new CardGroupIdConverter())
				.addIdConverter(SpaceResourceEnum.SUBJECT, new SubjectIdConverter())
				.addIdConverter(SpaceResourceEnum.RESOURCE, new ResourceIdConverter())
				.addIdConverter(SpaceResourceEnum.RESOURCE_DIRECTORY, new ResourceDirectoryIdConverter())
				.setSpacePermissionProvider(new DBSpacePermissionProvider());
		
		//注册空间拦截器
		AccessDeciderCommittee.registerInterceptor(new SpaceAccessInterceptor());
		
		//注册空间判定器
		AccessDeciderCommittee.registerMethod(new SpaceAccessDecider());
		// Method deciders go in after the space interceptor and after the 14 space id converters
		// and the DB permission provider set through SpaceAccessStrategy.INSTANCE.
		// SpaceAccessDecider is registered first, then MultiSpaceAccessDecider.
		AccessDeciderCommittee.registerMethod(new MultiSpaceAccessDecider());
		// The menu method decider is the third method decider registered.
		AccessDeciderCommittee.registerMethod(new MenuAccessMethodDecider());
		// MenuAccessClassDecider is the only decider registered through registerClass rather than
		// registerMethod.
		AccessDeciderCommittee.registerClass(new MenuAccessClassDecider());
		
		//注册AI配置同步监听器
		ExtractDataListenerRegistry.register(new AiConfigSyncExtractDataListener());
		//注册新发布的数据源获取工厂
		PublishDataSourceCreatorFactory.register(new IPublishDataSourceCreatorProvider() {
			// The anonymous provider has no fields of its own. Each create call delegates
			// directly, so it carries no state between calls.
			@Override
			public AbstractDomain.IDataSourceCreator create(UserContext userContext, IDBExecutor dbExecutor, String tableId) {
				// All three arguments are passed through unchanged, and whatever
				// DataSourceCreatorFactory returns, including null, comes back to the caller as
				// is.
				return DataSourceCreatorFactory.getDataSourceCreator(userContext, dbExecutor, tableId);
			}
		});
	}
	/**
	 * Overrides the base-class hook with a constant. It reads no state and has no side effects.
	 */
	@Override
	public int initializationOrder() {
		// The fixed value 1 is returned on every call.
		return 1;
	}

}
