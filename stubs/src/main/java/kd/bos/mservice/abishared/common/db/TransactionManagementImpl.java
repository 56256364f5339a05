// Stand-in for the shared module's transaction management over the one H2 database.
package kd.bos.mservice.abishared.common.db;

import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.util.LogUtil;

public class TransactionManagementImpl implements ITransactionManagement {

    private static final TransactionManagementImpl INSTANCE = new TransactionManagementImpl();

    /** Nesting depth of the current thread's transaction. */
    private final ThreadLocal<int[]> depth = ThreadLocal.withInitial(() -> new int[1]);

    private final ThreadLocal<boolean[]> rollback = ThreadLocal.withInitial(() -> new boolean[1]);

    public static TransactionManagementImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void beginRequired() {
        if (depth.get()[0]++ == 0) {
            rollback.get()[0] = false;
        }
    }

    @Override
    public void markRollback() {
        rollback.get()[0] = true;
    }

    /**
     * The stand-in executor commits each statement on its own, so the outermost end only reports a
     * transaction that was marked for rollback.
     */
    @Override
    public void end() {
        int[] d = depth.get();
        if (d[0] > 0 && --d[0] == 0 && rollback.get()[0]) {
            LogUtil.warn("transaction marked for rollback ended; statements already ran with auto-commit");
            rollback.get()[0] = false;
        }
    }
}
