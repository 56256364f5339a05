// Stand-in for the host file store's file handle.
package com.kingdee.abi.filesystem.manager.api;

import com.kingdee.abi.filesystem.manager.model.PersistentFileType;

import java.io.IOException;

public interface IFile {

    IFileUpdater findFile(PersistentFileType type, String fileId);

    void write(IWriteCall call, boolean overwrite) throws IOException;
}
