// Stand-in for the host platform's subject DAO.
package com.kingdee.abi.subject.dao.newabi;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.subject.model.SubjectPO;

import java.sql.SQLException;
import java.util.List;

public interface ISubjectDao {

    SubjectPO getById(String id) throws AbstractIntegratedException, SQLException;

    List<SubjectPO> listByIds(List<String> ids) throws AbstractIntegratedException, SQLException;
}
