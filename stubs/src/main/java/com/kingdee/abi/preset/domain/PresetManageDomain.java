// Stand-in for the host platform's preset management domain: its nested factories hold the preset integration hooks.
package com.kingdee.abi.preset.domain;

public class PresetManageDomain {

    public static class PresetCardIdUpdaterFactory {

        private static volatile Object updater;

        public static void register(Object cardIdUpdater) {
            updater = cardIdUpdater;
        }
    }

    public static class PresetFontLibFactory {

        private static volatile Object tool;

        public static void register(Object fontLibTool) {
            tool = fontLibTool;
        }
    }
}
