/*
 * Runs as a background daemon thread that deletes every card-control reference whose FREFID
 * matches no row in T_ABI_PUBLISH. One start runs one delete and then ends, and as a daemon it
 * does not keep the JVM alive.
 */
package kd.bos.mservice.abi.publish.card.cardctrl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.util.LogUtil;

/**
 * 后台清除无效的组件引用控件信息：所引用的发布已不存在
 */
public class InvalidRefCleaner extends Thread {

    private final UserContext userContext;
    private final ITransactionManagement tx;
    private final IDBExecutor dbExecutor;

    public InvalidRefCleaner(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
        this.userContext = userContext;
        this.tx = tx;
        this.dbExecutor = dbExecutor;
        setName("abi-invalid-card-ref-cleaner");
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            dbExecutor.execute("DELETE FROM T_ABI_CARD_CTRL_REF WHERE NOT EXISTS"
                    + " (SELECT 1 FROM T_ABI_PUBLISH P WHERE P.FID = T_ABI_CARD_CTRL_REF.FREFID)", new Object[0]);
        } catch (Exception e) {
            // A failure is only logged, so the thread ends quietly and the stale rows stay in
            // place.
            LogUtil.error("clear invalid card ctrl ref failed", e);
        }
    }
}
