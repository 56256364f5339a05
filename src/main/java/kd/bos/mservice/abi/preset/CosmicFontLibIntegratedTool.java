package kd.bos.mservice.abi.preset;

import com.kingdee.abi.preset.domain.PresetManageDomain;

/**
 * 预置字体库集成
 */
public class CosmicFontLibIntegratedTool implements PresetManageDomain.PresetFontLibFactory.IPresetFontLibTool {
}
