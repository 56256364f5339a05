// Stand-in for the host platform's preset management domain: the factories of its preset hooks.
package com.kingdee.abi.preset.domain;

public class PresetManageDomain {

    public static final class PresetCardIdUpdaterFactory {

        public interface IPresetCardIdUpdater {
        }

        private static volatile IPresetCardIdUpdater updater;

        private PresetCardIdUpdaterFactory() {
        }

        public static void register(IPresetCardIdUpdater cardIdUpdater) {
            updater = cardIdUpdater;
        }
    }

    public static final class PresetFontLibFactory {

        public interface IPresetFontLibTool {
        }

        private static volatile IPresetFontLibTool tool;

        private PresetFontLibFactory() {
        }

        public static void register(IPresetFontLibTool fontLibTool) {
            tool = fontLibTool;
        }
    }
}
