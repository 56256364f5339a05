package kd.bos.mservice.abi.preset;

import com.kingdee.abi.preset.domain.PresetManageDomain;

/**
 * 预置首页卡片id更新
 */
public class CosmicHomePageCardUpdater implements PresetManageDomain.PresetCardIdUpdaterFactory.IPresetCardIdUpdater {
}
