// Stand-in for the host file store's temporary file types; each type is a folder under abi.file.root/temp.
package com.kingdee.abi.filesystem.manager.model;

public enum TempFileType {
    TEMP_QS
}
