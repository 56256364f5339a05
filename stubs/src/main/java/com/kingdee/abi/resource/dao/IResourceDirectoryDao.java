// Stand-in for the host platform's resource directory DAO.
package com.kingdee.abi.resource.dao;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.resource.model.ResourceDirectoryVO;

import java.sql.SQLException;
import java.util.List;

public interface IResourceDirectoryDao {

    ResourceDirectoryVO findById(String id) throws AbstractIntegratedException, SQLException;

    List<ResourceDirectoryVO> listByIds(List<String> ids) throws AbstractIntegratedException, SQLException;
}
