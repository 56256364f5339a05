/*
 * Removes a space's card groups while keeping its cards, using the injected DB executor.
 */
package kd.bos.mservice.abi.publish.card;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;

import kd.bos.mservice.abishared.common.schedule.ScheduleEngine;

/**
 * 卡片分组领域
 */
public class CardDomain {

    private UserContext userContext;

    private ITransactionManagement tx;

    private IDBExecutor dbExecutor;

    private ScheduleEngine scheduleEngine;

    public CardDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor,
            ScheduleEngine scheduleEngine) {
        this.userContext = userContext;
        this.tx = tx;
        this.dbExecutor = dbExecutor;
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * 删除空间下的card分组及分组与卡片的关联关系
     */
    public void deleteGroupBySpaceId(String spaceId) throws AbstractIntegratedException, SQLException {
        // Cards are detached before their groups are deleted because the subquery needs the group
        // rows; in the other order it would find none, and cards would keep ids of deleted groups.
        dbExecutor.execute("UPDATE T_ABI_CARD SET FGROUPID = NULL WHERE FGROUPID IN "
                + "(SELECT FID FROM T_ABI_CARD_GROUP WHERE FSPACEID = ?)", new Object[]{spaceId});
        // Cards in other spaces are untouched; a space with no groups makes both statements
        // no-ops.
        dbExecutor.execute("DELETE FROM T_ABI_CARD_GROUP WHERE FSPACEID = ?", new Object[]{spaceId});
    }
}
