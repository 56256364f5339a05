// Stand-in for the host platform's subject DAO over T_ABI_SUBJECT.
package com.kingdee.abi.subject.dao.newabi.impl;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.subject.dao.newabi.ISubjectDao;
import com.kingdee.abi.subject.model.SubjectPO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SubjectDaoImpl implements ISubjectDao {

    private final IDBExecutor dbExecutor;

    public SubjectDaoImpl(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    @Override
    public SubjectPO getById(String id) throws AbstractIntegratedException, SQLException {
        return dbExecutor.query("SELECT FID, FSPACEID FROM T_ABI_SUBJECT WHERE FID = ?", new Object[]{id},
                rs -> rs.next() ? new SubjectPO(rs.getString(1), rs.getString(2)) : null);
    }

    @Override
    public List<SubjectPO> listByIds(List<String> ids) throws AbstractIntegratedException, SQLException {
        List<SubjectPO> list = new ArrayList<SubjectPO>();
        for (String id : ids) {
            SubjectPO po = getById(id);
            if (po != null) {
                list.add(po);
            }
        }
        return list;
    }
}
