/*
 * Supplies data iterators for a multidimensional entity in direct-model mode. It reuses the
 * visitor's context, source, entity, white property set, owner id, meta info and tag. Normal
 * iteration and distinct-value collection both build an ERPCloudMDDEntityDirectModelDataIterator
 * and differ only in the distinct flag, which reaches the underlying query.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.domain.visitor.SingleEntityDirectModelDataSourceVisitor;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.model.filter.IPushdownFilter;
import com.kingdee.abi.datasource.spec.IDataIterator;
import com.kingdee.abi.datasource.spec.IDistinctValueCollecter;

import java.util.List;
import java.util.Set;

public class ERPCloudMDDEntityDirectModelDataSourceVisitor extends SingleEntityDirectModelDataSourceVisitor{

	public ERPCloudMDDEntityDirectModelDataSourceVisitor(UserContext userContext, AbstractSource source, Entity entity, DSMetaEntity dsMetaEntity, Set<String> whitePropertySet, String ownerId)
			throws AbstractDataSourceException {
		super(userContext, source, entity, dsMetaEntity, whitePropertySet, ownerId);
	}

	@Override
    public IDataIterator iterator() throws AbstractDataSourceException {
        // Full row iteration runs with distinct off.
        return new ERPCloudMDDEntityDirectModelDataIterator(this, this.userContext, this.source, this.getDMEntity(), this.whitePropertySet, this.ownerId, this.metaInfo,tag,false);
	}
	@Override
    public void doCollectDistinctValue(IDistinctValueCollecter valueCollecter, List<DSFieldKey> fields, List<DSFieldKey> exsitField,
            Set<IPushdownFilter> filters) throws AbstractDataSourceException, InterruptedException {
        // Distinct is on here, so the underlying query is built for distinct rows before the base
        // helper collects values for the requested fields and filters.
        IDataIterator iterator = new ERPCloudMDDEntityDirectModelDataIterator(this, this.userContext, this.source, this.getDMEntity(), this.whitePropertySet, this.ownerId, this.metaInfo,tag,true);
        collectDistinctValueWithIterator(iterator, valueCollecter, fields, exsitField, filters);
    }
	
}
