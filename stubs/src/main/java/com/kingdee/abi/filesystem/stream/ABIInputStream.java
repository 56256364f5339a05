// Stand-in for the host file store's input stream.
package com.kingdee.abi.filesystem.stream;

import java.io.FilterInputStream;
import java.io.InputStream;

public class ABIInputStream extends FilterInputStream {

    public ABIInputStream(InputStream in) {
        super(in);
    }
}
