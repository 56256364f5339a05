// Stand-in for the host platform's module initializer type, found by the initializer runner.
package com.kingdee.abi.common.extension.api;

public abstract class AbstractInitializeService {

    public abstract void initialize();
}
