package kd.bos.mservice.abi.integration.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.config.ConfigManager;
import com.kingdee.abi.data.domain.macro.RuntimeMacroRegister;
import com.kingdee.abi.data.model.runtime.compare.supplier.SQLMacroVarCompareApiSuppiler;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.macro.domain.DesignTimeMacroRegister;
import com.kingdee.abi.map.MapLoader;
import com.kingdee.abi.preset.domain.PresetManageDomain;
import com.kingdee.abi.service.Associate;
import com.kingdee.abi.service.IExecutable;
import com.kingdee.abi.subject.plugin.FileExtensionPluginManager;
import com.kingdee.abi.util.MethodInvokeUtil;

import java.util.Collections;

import kd.bos.mservice.abi.aiassistant.domain.EmbeddingNecessaryJudge;
import kd.bos.mservice.abi.data.extend.impl.FileExtensionPluginGetterImpl;
import kd.bos.mservice.abi.macro.DBCenterSourceMacroRefCollector;
import kd.bos.mservice.abi.macro.MacroExecutorImpl;
import kd.bos.mservice.abi.macro.SQLMacroVarCompareProviderImpl;
import kd.bos.mservice.abi.map.MapLibraryLoaderImpl;
import kd.bos.mservice.abi.preset.CosmicFontLibIntegratedTool;
import kd.bos.mservice.abi.preset.CosmicHomePageCardUpdater;
import kd.bos.mservice.abishared.ai.listmeta.data.EmbeddingNecessaryHelper;

import org.junit.jupiter.api.Test;

/** The hooks the start hands to the host, each as the registry it was put in gives it back. */
class COSMICInitializeHooksTest {

    @Test
    void hooksAreReachableThroughTheirRegistries() {
        InitializeHelper.initializeOnStart();
        assertTrue(RuntimeMacroRegister.getMacroExecutor() instanceof MacroExecutorImpl);
        assertTrue(DesignTimeMacroRegister.getBizMetaSourceRefCollector() instanceof DBCenterSourceMacroRefCollector);
        assertTrue(SQLMacroVarCompareApiSuppiler.getMacroVarComparator() instanceof SQLMacroVarCompareProviderImpl);
        assertTrue(MapLoader.getMapLibraryLoader() instanceof MapLibraryLoaderImpl);
        assertTrue(FileExtensionPluginManager.getGetters().stream().anyMatch(g -> g instanceof FileExtensionPluginGetterImpl));
        assertTrue(EmbeddingNecessaryHelper.getImpl() instanceof EmbeddingNecessaryJudge);
        assertTrue(PresetManageDomain.PresetCardIdUpdaterFactory.getUpdater() instanceof CosmicHomePageCardUpdater);
        assertTrue(PresetManageDomain.PresetFontLibFactory.getTool() instanceof CosmicFontLibIntegratedTool);
    }

    public static class ExecutableService implements IExecutable {

        AbstractDomain.IDataSourceCreator creator;

        @Override
        public void setDataSourceCreator(AbstractDomain.IDataSourceCreator dataSourceCreator) {
            this.creator = dataSourceCreator;
        }

        @Associate(data = true)
        public String query(java.util.Map<String, String> params) {
            return creator == null ? "no data" : "data";
        }

        @Associate
        public String describe(java.util.Map<String, String> params) {
            return creator == null ? "no data" : "data";
        }
    }

    @Test
    void associatedMethodsGetADataSourceCreatorInjected() throws Exception {
        InitializeHelper.initializeOnStart();
        UserContext user = new UserContext();
        user.setUserId("7");
        assertEquals("data", MethodInvokeUtil.invoke(user, new ExecutableService(), "query",
                new Object[] {Collections.singletonMap("tableId", "t-i7")}));
        assertEquals("data", MethodInvokeUtil.invoke(user, new ExecutableService(), "query",
                new Object[] {Collections.singletonMap("tag", "mock")}));
        assertEquals("no data", MethodInvokeUtil.invoke(user, new ExecutableService(), "describe",
                new Object[] {Collections.singletonMap("tableId", "t-i7")}));
    }

    @Test
    void analysisConfigurationIsLoadedFromTheSystemProperty() {
        InitializeHelper.initializeOnStart();
        try {
            System.setProperty("abi.analysis.config", "<config><limit name=\"rows\" value=\"500\"/></config>");
            new COSMICInitializeService().initialize();
            assertEquals("500", ConfigManager.getInstance().getConfig().getChild("limit").getAttribute("value"));
            System.setProperty("abi.analysis.config", "<config><limit");
            new COSMICInitializeService().initialize();
            assertNull(ConfigManager.getInstance().getConfig());
        } finally {
            System.clearProperty("abi.analysis.config");
            new COSMICInitializeService().initialize();
        }
    }
}
