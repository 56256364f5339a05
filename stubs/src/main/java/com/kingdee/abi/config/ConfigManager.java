// Stand-in for the host platform's configuration manager: one instance holding the hooked configuration setting.
package com.kingdee.abi.config;

public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile AbstractConfigSetting configSetting;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void hookConfigSetting(AbstractConfigSetting configSetting) {
        this.configSetting = configSetting;
    }

    public abstract static class AbstractConfigSetting {
    }
}
