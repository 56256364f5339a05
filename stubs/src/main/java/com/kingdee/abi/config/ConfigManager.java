// Stand-in for the host platform's configuration holder: the hooked setting supplies the configuration.
package com.kingdee.abi.config;

import com.kingdee.abi.common.xml.IXmlElement;

public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile AbstractConfigSetting configSetting;

    private volatile IXmlElement config;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Installs the setting and loads the configuration from it. */
    public void hookConfigSetting(AbstractConfigSetting configSetting) {
        this.configSetting = configSetting;
        this.config = configSetting.loadConfig();
    }

    public abstract static class AbstractConfigSetting {

        public abstract IXmlElement loadConfig();

        protected abstract IXmlElement loadFromEnv();

        /** The stand-in host ships no default configuration, so the environment's is the whole of it. */
        protected IXmlElement merge() {
            return loadFromEnv();
        }
    }
}
