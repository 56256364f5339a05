/*
 * Data initializer that creates collaboration spaces for existing data: the preset space if it is
 * missing, and a personal space for each theme-group user who lacks one. initialize runs both
 * steps through one SpaceBatchInitializer inside a single transaction. It ends the batch before
 * the transaction closes and marks the transaction for rollback on any failure.
 */
package kd.bos.mservice.abi.space;

import com.kingdee.abi.collaboration.model.SpaceType;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.dao.ResultHandler;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.initialize.DataInitializeKeyEnum;
import com.kingdee.abi.common.initialize.IDataInitializer;
import com.kingdee.abi.util.IntegratedHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

public class QingCollaborationDataInitializer implements IDataInitializer {
	@Override
	public DataInitializeKeyEnum getKey() {
		return DataInitializeKeyEnum.QING_COLLABORATION_INITIALIZER;
	}



	@Override
	public void initialize(IDBExecutor initializeDBExecutor) throws AbstractIntegratedException, SQLException {
		SpaceBatchInitializer spaceBatchInitializer = new SpaceBatchInitializer(initializeDBExecutor);
		ITransactionManagement tx = TransactionManagementImpl.getInstance();
		tx.beginRequired();
		try {
			// The existence check makes the preset step run once, and the personal step is limited
			// by its own query, so initialize can be run again without repeating either step.
			if (!isInitializedPresetSpace(initializeDBExecutor)) {
				spaceBatchInitializer.initializeSpace(IntegratedHelper.getPresetUserId(), SpaceType.PRESET);
			}
			initializePersonalSpace(spaceBatchInitializer, initializeDBExecutor);
			// end is reached only after both steps succeed; a failure jumps to the rollback first.
			spaceBatchInitializer.end();
		} catch (Exception e) {
			// The rollback mark is set before the rethrow, and the finally block then closes the
			// transaction on both the success and failure paths.
			tx.markRollback();
			throw e;
		} finally {
			tx.end();
		}
	}

	/**
	 * 判断预设空间是否已经初始化过
	 * @param initializedbExecutor 数据库句柄
	 * @return {@code true}表示已经初始化
	 */
	private boolean isInitializedPresetSpace(IDBExecutor initializedbExecutor)
			throws AbstractIntegratedException, SQLException {
		// A space row whose id is the preset user id and whose FSPACETYPE is 2 counts as an
		// initialized preset space.
		String sql = "SELECT 1 FROM T_ABI_COLLABORATION_SPACE WHERE FSPACETYPE = 2 AND FID = ?";
		return initializedbExecutor.query(sql, new Object[]{IntegratedHelper.getPresetUserId()},
				new ResultHandler<Boolean>() {
					@Override
					public Boolean handle(ResultSet rs) throws SQLException {
						// The result is true when at least one row exists; the row's contents are
						// ignored.
						return rs.next();
					}
				});

	}

	/**
	 * 为尚未拥有个人空间的用户初始化个人空间
	 * @param spaceBatchInitializer 空间批量初始化器
	 * @param initializedbExecutor 数据库句柄
	 * @return 本次初始化的个人空间数量
	 */
	private Integer initializePersonalSpace(final SpaceBatchInitializer spaceBatchInitializer,
			IDBExecutor initializedbExecutor) throws AbstractIntegratedException, SQLException {
		// Selects each distinct theme-group user other than the preset user whose id is not yet
		// the id of a space with FSPACETYPE 1, so a user with several groups gets only one space.
		String sql = "SELECT DISTINCT G.FUSERID FROM T_ABI_THEME_GROUP G WHERE G.FUSERID <> ? AND " +
				"G.FUSERID NOT IN (SELECT S.FID FROM T_ABI_COLLABORATION_SPACE S WHERE S.FSPACETYPE = 1)";
		return initializedbExecutor.query(sql, new Object[]{IntegratedHelper.getPresetUserId()},
				new ResultHandler<Integer>() {
					@Override
					public Integer handle(ResultSet resultSet) throws SQLException {
						Integer count = 0;
						while (resultSet.next()) {
							try {
								spaceBatchInitializer.
										initializeSpace(resultSet.getString("FUSERID"),
												SpaceType.PERSONAL);
							} catch (AbstractIntegratedException e) {
								// The handler may only throw SQLException, so an initializer
								// failure is wrapped to get out; initialize then marks the
								// transaction for rollback.
								throw new SQLException(e);
							}
							// Counts only users whose space was handed over without error; for
							// example, three qualifying users give 3.
							count++;
						}
						return count;
					}
				});
	}


}
