// Stand-in for the host platform's theme data source: a box model.
package com.kingdee.abi.common.cache;

import com.kingdee.abi.data.model.designtime.Box;

public class ThemeDataSource extends AbstractDataSource {

    private final Box boxModel;

    public ThemeDataSource(Box boxModel) {
        this.boxModel = boxModel;
    }

    public Box getBoxModel() {
        return boxModel;
    }
}
