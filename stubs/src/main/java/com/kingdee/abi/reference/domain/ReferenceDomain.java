// Stand-in for the host platform's reference domain: references between resources in T_ABI_REFERENCE.
package com.kingdee.abi.reference.domain;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.reference.model.ReferenceVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReferenceDomain {

    private final IDBExecutor dbExecutor;

    public ReferenceDomain(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public List<ReferenceVO> queryBySourceIdAndRefType(String sourceId, String refType)
            throws AbstractIntegratedException, SQLException {
        return dbExecutor.query("SELECT FREFTOID FROM T_ABI_REFERENCE WHERE FSOURCEID = ? AND FREFTYPE = ? ORDER BY FID",
                new Object[]{sourceId, refType}, rs -> {
                    List<ReferenceVO> list = new ArrayList<ReferenceVO>();
                    while (rs.next()) {
                        list.add(new ReferenceVO(rs.getString(1)));
                    }
                    return list;
                });
    }
}
