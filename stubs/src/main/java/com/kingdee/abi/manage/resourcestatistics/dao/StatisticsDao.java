// Stand-in for the host platform's resource statistics over T_ABI_SPACE_RESOURCE.
package com.kingdee.abi.manage.resourcestatistics.dao;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.manage.resourcestatistics.model.ResourceDetailModel;
import com.kingdee.abi.manage.resourcestatistics.model.ResourceQueryParam;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abishared.common.schedule.ScheduleEngine;

public class StatisticsDao {

    private final IDBExecutor dbExecutor;

    public StatisticsDao(IDBExecutor dbExecutor, ITransactionManagement tx, UserContext userContext, ScheduleEngine scheduleEngine) {
        this.dbExecutor = dbExecutor;
    }

    /** Resources of the param's spaces; a null page index or size means all rows. */
    public List<ResourceDetailModel> queryAllTypeDetail(ResourceQueryParam param, Integer pageIndex, Integer pageSize)
            throws AbstractIntegratedException, SQLException {
        List<String> spaceIds = param.getSpaceIds();
        List<ResourceDetailModel> rows = new ArrayList<ResourceDetailModel>();
        if (spaceIds.isEmpty()) {
            return rows;
        }
        StringBuilder sql = new StringBuilder("SELECT FID, FTYPE FROM T_ABI_SPACE_RESOURCE WHERE FSPACEID IN (");
        for (int i = 0; i < spaceIds.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        sql.append(')').append(param.toOrderBy());
        rows = dbExecutor.query(sql.toString(), spaceIds.toArray(), rs -> {
            List<ResourceDetailModel> list = new ArrayList<ResourceDetailModel>();
            while (rs.next()) {
                list.add(new ResourceDetailModel(rs.getString(1), rs.getString(2)));
            }
            return list;
        });
        if (pageIndex == null || pageSize == null) {
            return rows;
        }
        int from = Math.min(rows.size(), Math.max(0, (pageIndex - 1) * pageSize));
        return new ArrayList<ResourceDetailModel>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }
}
