/*
 * Turns a compare filter into an ORM QFilter on the property's associate name. Each compare
 * operator maps to its QFilter operator string, and the runtime compared value is used as the
 * operand.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.data.model.runtime.CompareFilter;

import kd.bos.mservice.abi.data.model.IERPCloudEntityFilter;
import kd.bos.orm.query.QFilter;

/**
 * 业务实体的比较过滤：按属性的关联名（ORM字段）下推为 QFilter
 */
public class ERPCloudEntityCompareFilter extends CompareFilter implements IERPCloudEntityFilter {

    @Override
    public QFilter getFilter() {
        switch (getCompareOp()) {
            case NOT_EQUAL:
                return new QFilter(_associateName, "!=", getRuntimeComparedValue());
            case IN:
                return new QFilter(_associateName, "in", getRuntimeComparedValue());
            case NOT_IN:
                return new QFilter(_associateName, "not in", getRuntimeComparedValue());
            case NULL:
                // Null tests take no operand, so null is passed as the value.
                return new QFilter(_associateName, "is null", null);
            case NOT_NULL:
                return new QFilter(_associateName, "is not null", null);
            default:
                // 等于及变量匹配：与变量的值比较
                return new QFilter(_associateName, "=", getRuntimeComparedValue());
        }
    }
}
