// Stand-in for the host file store's read access to one file.
package com.kingdee.abi.filesystem.manager.api;

import com.kingdee.abi.filesystem.stream.ABIInputStream;

import java.io.IOException;

public interface IFileVisitor {

    boolean exists();

    ABIInputStream getInputStream() throws IOException;
}
