/*
 * Runs the start and inserts two cluster-node rows. It then waits for the distribute task manager
 * to build a channel, which it does only for the node in the same cluster, not for the other
 * cluster or the local ip. It publishes a task to that node and checks through a global session
 * counter and the thread's RequestContext that the task arrived. It deletes the row, waits for the
 * channel to go, and expects the next publish to fail. The database table, the global session and
 * the thread's RequestContext are shared state, so the context is cleared after the test.
 */
package kd.bos.mservice.abi.distribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.distribute.exception.TaskTransportException;
import com.kingdee.abi.common.distribute.task.DistributeTaskMgr;
import com.kingdee.abi.common.distribute.task.TaskEvent;
import com.kingdee.abi.common.distribute.task.TaskRequest;
import com.kingdee.abi.common.framework.model.ServiceAsyncDispatcherModel;
import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.common.session.SessionUtil;

import java.util.function.BooleanSupplier;

import kd.bos.context.RequestContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The RPC system the start brings up watches the nodes of the cluster (T_HOST_SERVICE_NODE, read every
 * 5 s by the node observer); each other node gets a task channel that hands tasks over through the
 * in-process RPC system stand-in.
 */
class CosmicTaskDistributeTest {

    /**
     * Serves both as the inserted FHOSTIP and as the channel key. It must differ from the local
     * ip, because no channel is built for the manager's own address.
     */
    private static final String NODE = "127.0.7.7";

    @AfterEach
    void leaveNoContextBehind() {
        RequestContext.set(null);
    }

    @Test
    void nodesOfTheClusterGetChannelsThatHandTasksOver() throws Exception {
        InitializeHelper.initializeOnStart();
        DistributeTaskMgr tasks = DistributeTaskMgr.getInstance();
        DBExecutorImpl.getInstance().execute("INSERT INTO T_HOST_SERVICE_NODE VALUES ('ABICluster', 'abi', ?)", new Object[] {NODE});
        DBExecutorImpl.getInstance().execute("INSERT INTO T_HOST_SERVICE_NODE VALUES ('OtherCluster', 'abi', '127.0.7.8')", new Object[0]);
        // Channels appear only after the observer's next poll, so the test waits instead of
        // checking at once.
        await(() -> tasks.isTaskChannelExist(NODE));
        assertFalse(tasks.isTaskChannelExist("127.0.7.8"));
        assertFalse(tasks.isTaskChannelExist(tasks.getLocalIp()));

        UserContext user = new UserContext();
        user.setUserId("7");
        RequestContext caller = RequestContext.get();
        tasks.publishTask(NODE, user, task("dist-i7-1"));
        // the node took the task, with the caller's context passed through the context codec
        assertEquals(1L, SessionUtil.getGlobalSessionImpl().incrBy("Distribute.QingTask-dist-i7-1", 0));
        // The context after the hand-over is a different object that still carries the caller's
        // trace id.
        assertNotSame(caller, RequestContext.get());
        assertEquals(caller.getTraceId(), RequestContext.get().getTraceId());

        DBExecutorImpl.getInstance().execute("DELETE FROM T_HOST_SERVICE_NODE WHERE FHOSTIP = ?", new Object[] {NODE});
        await(() -> !tasks.isTaskChannelExist(NODE));
        // Once the row is gone and the channel is closed, publishing fails with
        // TaskTransportException rather than dropping the task.
        assertThrows(TaskTransportException.class, () -> tasks.publishTask(NODE, user, task("dist-i7-2")));
    }

    private static TaskEvent task(String taskId) {
        UserContext user = new UserContext();
        user.setUserId("7");
        return new TaskEvent(taskId, new TaskRequest(new ServiceAsyncDispatcherModel("client-i7", taskId, 1, "svc", "run"), user));
    }

    /**
     * Polls every 200 ms for up to 20 s and returns as soon as the condition holds. The final
     * assert reports a timeout as a failure; for example, a condition that turns true after 5.3 s
     * is met on about the 27th check.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertTrue(condition.getAsBoolean());
    }
}
