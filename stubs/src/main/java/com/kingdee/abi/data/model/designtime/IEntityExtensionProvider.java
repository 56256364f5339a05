// Stand-in for the host platform's entity extension provider.
package com.kingdee.abi.data.model.designtime;

public interface IEntityExtensionProvider<T> {

    T getExtendObject();
}
