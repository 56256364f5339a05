// Stand-in for the host's message domain: messages of T_ABI_MESSAGE.
package com.kingdee.abi.message.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class MessageDomain {

    private final UserContext userContext;
    private final ITransactionManagement tx;
    private final IDBExecutor dbExecutor;

    public MessageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
        this.userContext = userContext;
        this.tx = tx;
        this.dbExecutor = dbExecutor;
    }

    public void deleteMessageOrderThanOneYear() throws SQLException, AbstractIntegratedException {
        Calendar oneYearAgo = Calendar.getInstance();
        oneYearAgo.add(Calendar.YEAR, -1);
        dbExecutor.execute("DELETE FROM T_ABI_MESSAGE WHERE FCREATETIME < ?",
                new Object[] {new Timestamp(oneYearAgo.getTimeInMillis())});
    }
}
