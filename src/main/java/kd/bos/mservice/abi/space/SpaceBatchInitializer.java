/*
 * Callers queue one space per user through initializeSpace and must call end() after the last one.
 * Otherwise up to 99 queued rows are never written.
 */
package kd.bos.mservice.abi.space;

import com.kingdee.abi.collaboration.model.SpaceType;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 批量创建协同空间：空间id即拥有者的用户id，行在批满或end()时写入T_ABI_COLLABORATION_SPACE
 */
public class SpaceBatchInitializer {

	private static final int BATCH_SIZE = 100;

	private static final String INSERT_SQL = "INSERT INTO T_ABI_COLLABORATION_SPACE "
			+ "(FID, FSPACETYPE, FOWNERID, FCREATETIME) VALUES (?, ?, ?, ?)";

	private final IDBExecutor dbExecutor;

	private final List<Object[]> pendingRows = new ArrayList<>(BATCH_SIZE);

	public SpaceBatchInitializer(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public void initializeSpace(String userId, SpaceType spaceType) throws AbstractIntegratedException, SQLException {
		// Values follow the column order of INSERT_SQL: the user id fills both FID and FOWNERID,
		// and the create time is taken when the row is queued, not when it is written.
		pendingRows.add(new Object[]{userId, spaceType.getValue(), userId, new Timestamp(System.currentTimeMillis())});
		if (pendingRows.size() >= BATCH_SIZE) {
			flush();
		}
	}

	/**
	 * 写入尚未写入的空间
	 */
	public void end() throws AbstractIntegratedException, SQLException {
		flush();
	}

	private void flush() throws AbstractIntegratedException, SQLException {
		// Rows are inserted one statement at a time, in queue order. If an insert fails, the
		// exception propagates before clear() runs.
		for (Object[] row : pendingRows) {
			dbExecutor.execute(INSERT_SQL, row);
		}
		pendingRows.clear();
	}
}
