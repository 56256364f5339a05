// Stand-in for the host platform's runtime AND/OR node over two filters.
package com.kingdee.abi.data.model.runtime;

import com.kingdee.abi.data.model.designtime.FilterItem;

public class LogicalFilter implements IRuntimeFilter {

    private IRuntimeFilter left;
    private IRuntimeFilter right;
    private FilterItem.LogicOp op;

    void bind(IRuntimeFilter left, IRuntimeFilter right, FilterItem.LogicOp op) {
        this.left = left;
        this.right = right;
        this.op = op;
    }

    public IRuntimeFilter getLeft() {
        return left;
    }

    public IRuntimeFilter getRight() {
        return right;
    }

    public FilterItem.LogicOp getOp() {
        return op;
    }

    @Override
    public boolean isUnPushdownableFilter() {
        return left.isUnPushdownableFilter() || right.isUnPushdownableFilter();
    }
}
