// Stand-in for the host file store's persistent file types; each type is a folder under abi.file.root.
package com.kingdee.abi.filesystem.manager.model;

public enum PersistentFileType {
    AI_DASHBOARD,
    TEMP
}
