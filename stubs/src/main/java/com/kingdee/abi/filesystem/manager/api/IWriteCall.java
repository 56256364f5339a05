// Stand-in for the host file store's write callback.
package com.kingdee.abi.filesystem.manager.api;

import java.io.IOException;
import java.io.OutputStream;

public interface IWriteCall {

    void call(OutputStream os) throws IOException;
}
