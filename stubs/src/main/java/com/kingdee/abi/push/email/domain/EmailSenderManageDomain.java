// Stand-in for the host platform's email sender domain over T_ABI_EMAIL_SENDER.
package com.kingdee.abi.push.email.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;

public class EmailSenderManageDomain {

    private final IDBExecutor dbExecutor;

    public EmailSenderManageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public void deleteEmailSenderBySpaceId(String spaceId) throws AbstractIntegratedException, SQLException {
        dbExecutor.execute("DELETE FROM T_ABI_EMAIL_SENDER WHERE FSPACEID = ?", new Object[]{spaceId});
    }
}
