// Stand-in for the host platform's initializer base: the host finds its subclasses through META-INF/services and runs them at start.
package com.kingdee.abi.common.extension.api;

public abstract class AbstractInitializeService {

    public abstract void initialize();

    public abstract int initializationOrder();
}
