// Stand-in for the shared module's transaction management on the one H2 database.
package kd.bos.mservice.abishared.common.db;

import com.kingdee.abi.common.dao.ITransactionManagement;

public class TransactionManagementImpl implements ITransactionManagement {

    private static final TransactionManagementImpl INSTANCE = new TransactionManagementImpl();

    public static TransactionManagementImpl getInstance() {
        return INSTANCE;
    }
}
