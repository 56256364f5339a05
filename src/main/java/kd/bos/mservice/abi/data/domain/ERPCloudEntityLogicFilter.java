/*
 * Combines two pushdown filters into one QFilter. Each side is built through its own getFilter, so
 * a tree of filters becomes nested and/or calls.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.runtime.LogicalFilter;

import kd.bos.mservice.abi.data.model.IERPCloudEntityFilter;
import kd.bos.orm.query.QFilter;

/**
 * 业务实体的与/或过滤：左右子过滤的 QFilter 以与/或连接
 */
public class ERPCloudEntityLogicFilter extends LogicalFilter implements IERPCloudEntityFilter {

    @Override
    public QFilter getFilter() {
        // Both children must implement IERPCloudEntityFilter, or the cast throws.
        QFilter left = ((IERPCloudEntityFilter) getLeft()).getFilter();
        QFilter right = ((IERPCloudEntityFilter) getRight()).getFilter();
        // Any operator other than OR joins the two sides with and.
        return FilterItem.LogicOp.OR == getOp() ? left.or(right) : left.and(right);
    }
}
