// Stand-in for the host file store's update access to one file.
package com.kingdee.abi.filesystem.manager.api;

import java.io.IOException;

public interface IFileUpdater {

    boolean exists();

    void delete() throws IOException;
}
