// Stand-in for the host platform's data initializer run when a space's data is initialized.
package com.kingdee.abi.common.initialize;

public interface IDataInitializer {
}
