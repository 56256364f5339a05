// Stand-in for the host platform's stored-procedure-capable source domain.
package com.kingdee.abi.data.domain.source.db;

import java.util.List;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.StoredProcedureParameter;
import com.kingdee.abi.data.model.vo.AbstractNode;

public interface IStoredProcedure {

    AbstractNode getStoredProcedures(UserContext context, AbstractSource source) throws AbstractSourceException;

    List<StoredProcedureParameter> getStoredProcedureParameters(UserContext context, AbstractSource source, String storedProcedureName) throws AbstractSourceException;
}
