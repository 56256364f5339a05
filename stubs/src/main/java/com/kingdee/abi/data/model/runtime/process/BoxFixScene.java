// Stand-in for the host platform's box fix scene.
package com.kingdee.abi.data.model.runtime.process;

public enum BoxFixScene {
    preview, extract
}
