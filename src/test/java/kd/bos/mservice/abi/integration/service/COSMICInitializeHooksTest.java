/*
 * Runs the start, then calls two hooks it hands to the host. MethodInvokeUtil gives an IExecutable
 * a data source creator only for methods marked @Associate(data = true), whatever params are
 * passed. COSMICInitializeService loads XML from abi.analysis.config into ConfigManager and leaves
 * the config null when the XML does not parse.
 */
package kd.bos.mservice.abi.integration.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.config.ConfigManager;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.service.Associate;
import com.kingdee.abi.service.IExecutable;
import com.kingdee.abi.util.MethodInvokeUtil;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/** Hooks the start hands to the host, called back as the host does. */
class COSMICInitializeHooksTest {

    /**
     * Both methods only report whether a creator was set before the call. Each invoke gets a fresh
     * instance, so no creator carries over from an earlier call.
     */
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
        // A tag param instead of tableId still gets the creator.
        assertEquals("data", MethodInvokeUtil.invoke(user, new ExecutableService(), "query",
                new Object[] {Collections.singletonMap("tag", "mock")}));
        // A plain @Associate without data = true gets no creator.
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
            // Malformed XML leaves no config at all, not the earlier one with 500.
            assertNull(ConfigManager.getInstance().getConfig());
        } finally {
            System.clearProperty("abi.analysis.config");
            // Re-running without the property leaves later tests with the config that loads when
            // the property is absent, even if an assert failed.
            new COSMICInitializeService().initialize();
        }
    }
}
