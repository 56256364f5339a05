/*
 * Checks DashboardRegistryDao against the shared database executor. One registry row with a query,
 * a filter param and a linkage dimension is written, read back by id and key, then removed by
 * session. Each insert returns the id the next one hangs off, so the registry comes before the
 * query, and the query before its param and linkage.
 */
package kd.bos.mservice.abi.ai.rest.dto.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

import org.junit.jupiter.api.Test;

class DashboardRegistryDaoTest {

    private final DashboardRegistryDao dao = new DashboardRegistryDao(DBExecutorImpl.getInstance());

    @Test
    void registryRoundTripAndDeleteBySession() throws Exception {
        String id = dao.insertRegistry("subj1", "sessD", "board", "u1");
        // The {{FILTERS}} placeholder is stored and read back exactly as written, not expanded.
        String queryId = dao.insertQuery(id, "q1", "table", "SELECT a FROM t WHERE 1=1 {{FILTERS}}");
        dao.insertParam(queryId, id, "p1", "a", "0", "0", "true");
        dao.insertLinkage(queryId, id, "region");

        assertEquals("subj1", dao.getRegistryById(id).subjectId);
        assertEquals("SELECT a FROM t WHERE 1=1 {{FILTERS}}", dao.getQueryByDashboardAndKey(id, "q1").sqlTemplate);
        List<DashboardRegistryDao.ParamRecord> params = dao.listParamsByQuery(queryId);
        assertEquals("a", params.get(0).dbField);
        assertEquals(Arrays.asList("region"), dao.listLinkageDimensionsByQuery(queryId));

        // Deleting by session removes the registry and every row under it. Each lookup then gives
        // null or an empty list rather than failing.
        dao.deleteBySessionId("sessD");
        assertNull(dao.getRegistryById(id));
        assertNull(dao.getQueryByDashboardAndKey(id, "q1"));
        assertTrue(dao.listParamsByQuery(queryId).isEmpty());
        assertTrue(dao.listLinkageDimensionsByQuery(queryId).isEmpty());
    }
}
