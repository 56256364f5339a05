package kd.bos.mservice.abi.data.extend.impl;

import com.kingdee.abi.subject.plugin.FileExtensionPluginManager;

/**
 * 取扩展数据类扩展能力的实现
 */
public class FileExtensionPluginGetterImpl implements FileExtensionPluginManager.IFileExtensionPluginGetter {
}
