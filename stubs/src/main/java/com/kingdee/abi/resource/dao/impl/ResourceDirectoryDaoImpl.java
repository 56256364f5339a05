// Stand-in for the host platform's resource directory DAO over T_ABI_RESOURCE_DIRECTORY.
package com.kingdee.abi.resource.dao.impl;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.resource.dao.IResourceDirectoryDao;
import com.kingdee.abi.resource.model.ResourceDirectoryVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResourceDirectoryDaoImpl implements IResourceDirectoryDao {

    private final IDBExecutor dbExecutor;

    public ResourceDirectoryDaoImpl(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    @Override
    public ResourceDirectoryVO findById(String id) throws AbstractIntegratedException, SQLException {
        return dbExecutor.query("SELECT FID, FSUBJECTID FROM T_ABI_RESOURCE_DIRECTORY WHERE FID = ?", new Object[]{id},
                rs -> rs.next() ? new ResourceDirectoryVO(rs.getString(1), rs.getString(2)) : null);
    }

    @Override
    public List<ResourceDirectoryVO> listByIds(List<String> ids) throws AbstractIntegratedException, SQLException {
        List<ResourceDirectoryVO> list = new ArrayList<ResourceDirectoryVO>();
        for (String id : ids) {
            ResourceDirectoryVO vo = findById(id);
            if (vo != null) {
                list.add(vo);
            }
        }
        return list;
    }
}
