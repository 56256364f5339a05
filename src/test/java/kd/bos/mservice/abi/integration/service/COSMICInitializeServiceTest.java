/*
 * Looks up each host registry filled by the start and checks the class registered under each key.
 * The registries cover services by name, SSE services, .do paths, strategies by interface,
 * schedule executors by method name and id converters by space resource. A second test shows that
 * setting abi.product.code to JDY and re-running initialize swaps in another licence checker.
 * Clearing the property and initializing again brings the default checker back.
 */
package kd.bos.mservice.abi.integration.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.abi.collaboration.access.SpaceAccessStrategy;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.framework.server.dependency.ServiceFactory;
import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.oplog.IOpLogStrategy;
import com.kingdee.abi.data.domain.source.bizmeta.strategy.IEnumValueStrategy;
import com.kingdee.abi.schedule.model.ScheduleMethodNameEnum;

import kd.ai.httpsse.service.ServiceInfoRepo;
import kd.bos.mservice.abi.ABIServiceImpl;
import kd.bos.mservice.abi.ai.common.sse.ABISSEService;
import kd.bos.mservice.abi.ai.service.AiQueryService;
import kd.bos.mservice.abi.common.security.COSMICLicenseChecker;
import kd.bos.mservice.abi.common.security.JDYLicenceChecker;
import kd.bos.mservice.abi.dashboard.RuntimeDashboardService;
import kd.bos.mservice.abi.integration.bizstrategy.IQingDbCenterStrategy;
import kd.bos.mservice.abi.integration.bizstrategy.impl.COSMICEnumValueStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.COSMICQingDbCenterStrategyImpl;
import kd.bos.mservice.abi.integration.bizstrategy.impl.OpLogStrategyImpl;
import kd.bos.mservice.abi.preparedata.ABIPrepareDataService;
import kd.bos.mservice.abi.publish.lapp.IERPLappServcie;
import kd.bos.mservice.abi.schedule.executer.impl.PushScheduleExecutor;
import kd.bos.mservice.abi.schedule.executer.impl.SourceTableExtractDataScheduleExecutor;
import kd.bos.mservice.abi.space.subject.SubjectIdConverter;
import kd.bos.mservice.abi.space.theme.ThemeIdConverter;
import kd.bos.mservice.abishared.common.schedule.executer.ScheduleExecuterFactory;

import org.junit.jupiter.api.Test;

/** The start as the host runs it: the initializer runner, then the host registries. */
class COSMICInitializeServiceTest {

    @Test
    void startFillsTheHostRegistries() {
        InitializeHelper.initializeOnStart();

        // The host's kd.bos.service.ServiceFactory maps names to instances, while the imported
        // ServiceFactory maps .do paths to classes.
        assertTrue(kd.bos.service.ServiceFactory.getService("ABIServiceImpl") instanceof ABIServiceImpl);
        assertTrue(ServiceInfoRepo.current().getService(ABISSEService.class.getName()) instanceof ABISSEService);

        assertEquals(AiQueryService.class, ServiceFactory.getServiceClass("/abi/aiQuery.do"));
        assertEquals(ABIPrepareDataService.class, ServiceFactory.getServiceClass("/abi/prepare.do"));
        assertEquals(RuntimeDashboardService.class, ServiceFactory.getServiceClass("/abi/runtimeDashboard.do"));
        assertEquals(IERPLappServcie.class, ServiceFactory.getServiceClass("/abi/lapp.do"));

        assertTrue(CustomStrategyRegistrar.getStrategy(IEnumValueStrategy.class) instanceof COSMICEnumValueStrategyImpl);
        assertTrue(CustomStrategyRegistrar.getStrategy(IQingDbCenterStrategy.class) instanceof COSMICQingDbCenterStrategyImpl);
        assertTrue(CustomStrategyRegistrar.getStrategy(IOpLogStrategy.class) instanceof OpLogStrategyImpl);
        assertTrue(CustomStrategyRegistrar.getStrategy(ILicenceChecker.class) instanceof COSMICLicenseChecker);

        // The executor type is chosen by method name alone; the null arguments still give an
        // instance.
        assertTrue(ScheduleExecuterFactory.create("abiSourceTableExtractData", null, null, null)
                instanceof SourceTableExtractDataScheduleExecutor);
        assertTrue(ScheduleExecuterFactory.create(
                ScheduleMethodNameEnum.PUSH_EXECUTE.getScheduleMethodName(), null, null, null)
                instanceof PushScheduleExecutor);

        assertTrue(SpaceAccessStrategy.INSTANCE.getIdConverter(SpaceResourceEnum.THEME) instanceof ThemeIdConverter);
        assertTrue(SpaceAccessStrategy.INSTANCE.getIdConverter(SpaceResourceEnum.SUBJECT) instanceof SubjectIdConverter);
    }

    @Test
    void productCodeJdyRegistersTheJdyLicenceCheckerInstead() {
        InitializeHelper.initializeOnStart();
        // The property is set after the start, so the first registration is the default one and
        // only the re-run initialize reads JDY.
        System.setProperty("abi.product.code", "JDY");
        try {
            new COSMICInitializeService().initialize();
            assertTrue(CustomStrategyRegistrar.getStrategy(ILicenceChecker.class) instanceof JDYLicenceChecker);
        } finally {
            System.clearProperty("abi.product.code");
            // Re-initializing in finally puts the default checker back even when the assert fails.
            new COSMICInitializeService().initialize();
        }
        // Shows that the restore in finally took effect for later tests.
        assertTrue(CustomStrategyRegistrar.getStrategy(ILicenceChecker.class) instanceof COSMICLicenseChecker);
    }
}
