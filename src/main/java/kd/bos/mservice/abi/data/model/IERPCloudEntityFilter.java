/*
 * A runtime filter that also exposes its condition as an ORM QFilter.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.data.model.runtime.IRuntimeFilter;

import kd.bos.orm.query.QFilter;

public interface IERPCloudEntityFilter extends IRuntimeFilter {

    QFilter getFilter();
}
