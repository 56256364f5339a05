// Stand-in for the host platform's resource DAO.
package com.kingdee.abi.resource.dao;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.resource.model.ResourcePO;

import java.sql.SQLException;
import java.util.List;

public interface IResourceDao {

    ResourcePO getById(String id) throws AbstractIntegratedException, SQLException;

    List<ResourcePO> listByIds(List<String> ids) throws AbstractIntegratedException, SQLException;
}
