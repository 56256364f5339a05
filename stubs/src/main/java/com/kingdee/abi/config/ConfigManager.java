// Stand-in for the host platform's configuration manager: one instance holding the hooked configuration setting and the configuration it loads.
package com.kingdee.abi.config;

import com.kingdee.abi.common.xml.IXmlElement;

public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile AbstractConfigSetting configSetting;

    private volatile IXmlElement config;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Installs the setting and loads the configuration from it. */
    public void hookConfigSetting(AbstractConfigSetting configSetting) {
        this.configSetting = configSetting;
        this.config = configSetting.loadConfig();
    }

    /** The configuration loaded by the hooked setting; null when it loaded none. */
    public IXmlElement getConfig() {
        return config;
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
