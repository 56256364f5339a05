// Stand-in for the host platform's resource DAO over T_ABI_RESOURCE.
package com.kingdee.abi.resource.dao.impl;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.resource.dao.IResourceDao;
import com.kingdee.abi.resource.model.ResourcePO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResourceDaoImpl implements IResourceDao {

    private final IDBExecutor dbExecutor;

    public ResourceDaoImpl(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    @Override
    public ResourcePO getById(String id) throws AbstractIntegratedException, SQLException {
        return dbExecutor.query("SELECT FID, FSUBJECTID FROM T_ABI_RESOURCE WHERE FID = ?", new Object[]{id},
                rs -> rs.next() ? new ResourcePO(rs.getString(1), rs.getString(2)) : null);
    }

    @Override
    public List<ResourcePO> listByIds(List<String> ids) throws AbstractIntegratedException, SQLException {
        List<ResourcePO> list = new ArrayList<ResourcePO>();
        for (String id : ids) {
            ResourcePO po = getById(id);
            if (po != null) {
                list.add(po);
            }
        }
        return list;
    }
}
