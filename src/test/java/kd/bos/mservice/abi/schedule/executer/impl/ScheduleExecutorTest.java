/*
 * Fires scheduled jobs as the host does. The test gets the service, binds a user and a request
 * context to the thread, and calls doScheduleExecute with the job parameters. It then reads the
 * answer as UTF-8 JSON text. The first test runs every job type and expects each to be refused by
 * the licence check before the job records anything. It also expects a method name with no
 * executor to get an error that names it. The second test checks how the shared exception handler
 * maps a failure's cause to an execute state.
 */
package kd.bos.mservice.abi.schedule.executer.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.init.InitializeHelper;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceNoSpaceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceSizeLimitedException;
import com.kingdee.abi.filesystem.exception.QingFileStorageLimitException;
import com.kingdee.abi.publish.exception.PublishFileLimitException;
import com.kingdee.abi.publish.target.email.exception.EmailWarningRuleUnMatchedException;
import com.kingdee.abi.publish.target.lapp.exception.LappWarningRuleUnMatchedException;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;
import com.kingdee.abi.schedule.model.ScheduleMethodNameEnum;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.mservice.abi.ABIServiceImpl;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.schedule.exception.AbstractScheduleExecuteException;
import kd.bos.mservice.abishared.common.schedule.executer.AbstractScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.executer.ScheduleExecuterFactory;
import kd.bos.service.ServiceFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Scheduled jobs as the host fires them: ABIServiceImpl.doScheduleExecute, then the executor registered for the job. */
class ScheduleExecutorTest {

    /**
     * The user and the request context stay bound to the thread, so they are cleared here to keep
     * them out of later tests.
     */
    @AfterEach
    void leaveNoUserBehind() {
        UserContext.setCurrent(null);
        RequestContext.set(null);
    }

    @Test
    void everyScheduledJobIsRefusedByTheLicenceCheckBeforeItRuns() throws Exception {
        // This must run before the service lookup and the executor factory are used.
        InitializeHelper.initializeOnStart();
        ABIServiceImpl service = (ABIServiceImpl) ServiceFactory.getService("ABIServiceImpl");
        UserContext user = new UserContext();
        user.setUserId("7");
        // The refusal message below names user 7, so the licence check reads the user from this
        // context.
        user.restore();
        RequestContext.set(new RequestContext());
        // Every job type is tried with the same parameter set, so one pass covers all executors.
        for (ScheduleMethodNameEnum job : ScheduleMethodNameEnum.values()) {
            Map<String, Object> params = new HashMap<>();
            params.put("methodName", job.getScheduleMethodName());
            // Each source id starts with "sch-i7-", so the LIKE count below covers every job.
            params.put("sourceId", "sch-i7-" + job);
            // the parameters a source-table job was created with
            params.put("JobType", job.getScheduleMethodName());
            params.put("tableId", "sch-i7-table");
            params.put("subjectId", "sch-i7-subject");
            params.put("name", "nightly");
            params.put("pkId", "pk-i7");
            // The source-table extract job is reported by its tableId and the other jobs by their
            // sourceId; for example, extract gives "source sch-i7-table".
            String source = job == ScheduleMethodNameEnum.ABI_SOURCE_TABLE_EXTRACT_DATA ? "sch-i7-table" : "sch-i7-" + job;
            String answer = new String(service.doScheduleExecute("task-i7", params), StandardCharsets.UTF_8);
            // Both parts must appear: the failed flag and the licence text for this user and
            // source.
            assertTrue(answer.contains("\"success\":false") && answer.contains("not licensed: no COSMIC licence for user 7, source "
                    + source), answer);
        }
        // No schedule detail row exists for any of these sources, which shows that the refusal
        // comes before the run is recorded. A query that returns no row gives -1 and fails the
        // check.
        assertEquals(0, (int) DBExecutorImpl.getInstance().query(
                "SELECT COUNT(*) FROM T_ABI_SCHEDULE_DETAIL WHERE FSCHEDULEID LIKE 'sch-i7-%'", new Object[0], rs -> rs.next() ? rs.getInt(1) : -1));

        // A map with only methodName is enough to reach the lookup of the executor.
        Map<String, Object> unknown = new HashMap<>();
        unknown.put("methodName", "noSuchJob");
        assertTrue(new String(service.doScheduleExecute("task-i7", unknown), StandardCharsets.UTF_8)
                .contains("no schedule executor registered for noSuchJob"));
    }

    @Test
    void failuresMapToTheStatesOfTheirCause() {
        // The factory below needs the registrations made at start.
        InitializeHelper.initializeOnStart();
        // the five job types share AbstractABIScheduleExecutor.handleException
        AbstractScheduleExecutor executor = ScheduleExecuterFactory.create(
                ScheduleMethodNameEnum.ABI_SOURCE_TABLE_EXTRACT_DATA.getScheduleMethodName(), null, null, null);
        // Each cause is wrapped in a RuntimeException, so the handler maps by cause and not by the
        // thrown type.
        assertEquals(ExecuteStateEnum.NOFILESTORAGE, executor.handleException(new RuntimeException(new PublishFileLimitException())));
        assertEquals(ExecuteStateEnum.NOFILESTORAGE,
                executor.handleException(new RuntimeException(new DataSourcePersistenceSizeLimitedException())));
        assertEquals(ExecuteStateEnum.NOFILESTORAGE,
                executor.handleException(new RuntimeException(new DataSourcePersistenceNoSpaceException())));
        // Here the limit exception is two levels down, so the handler looks beyond the first
        // cause.
        assertEquals(ExecuteStateEnum.NOFILESTORAGE,
                executor.handleException(new RuntimeException(new Exception(new QingFileStorageLimitException()))));
        // Email and lapp warning-rule misses both give WARNINGRULE_UNMATCHED.
        assertEquals(ExecuteStateEnum.WARNINGRULE_UNMATCHED,
                executor.handleException(new RuntimeException(new EmailWarningRuleUnMatchedException())));
        assertEquals(ExecuteStateEnum.WARNINGRULE_UNMATCHED,
                executor.handleException(new RuntimeException(new LappWarningRuleUnMatchedException())));
        // Between these two anonymous subclasses only the code differs: 4300114 gives
        // PUSH_PART_ERROR and 4300113 gives EXCEPTION, so the handler branches on the code.
        assertEquals(ExecuteStateEnum.PUSH_PART_ERROR, executor.handleException(new AbstractScheduleExecuteException("part", 4300114) {
        }));
        assertEquals(ExecuteStateEnum.EXCEPTION, executor.handleException(new AbstractScheduleExecuteException("all", 4300113) {
        }));
        // A cause that matches none of the above falls back to EXCEPTION.
        assertEquals(ExecuteStateEnum.EXCEPTION, executor.handleException(new RuntimeException(new IllegalStateException())));
    }
}
