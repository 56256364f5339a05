/*
 * Shared lookup behind the space id converters. Given a table whose rows hold FID and FSPACEID, it
 * maps one or many resource ids to SpaceResourceEntry values. The table name is joined into the
 * SQL text, while the ids are bound as parameters.
 */
package kd.bos.mservice.abi.space;

import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * Space lookup for resources whose table holds the space id in FSPACEID.
 */
public final class SpaceResourceQuery {

	private SpaceResourceQuery() {
	}

	public static SpaceResourceEntry convert(String table, SpaceResourceEnum resourceType, String resourceId)
			throws AbstractIntegratedException, SQLException {
		// A missing row and a row with a null FSPACEID both give null here, and so both give a
		// notExist entry.
		String spaceId = DBExecutorImpl.getInstance().query("SELECT FSPACEID FROM " + table + " WHERE FID = ?",
				new Object[]{resourceId}, rs -> rs.next() ? rs.getString(1) : null);
		if (spaceId == null) {
			return SpaceResourceEntry.notExist(resourceType, resourceId);
		}
		return SpaceResourceEntry.exist(spaceId, resourceType, resourceId);
	}

	/**
	 * Unknown ids are left out, as in the subject converters.
	 */
	public static List<SpaceResourceEntry> convert(String table, SpaceResourceEnum resourceType, List<String> resourceIds)
			throws AbstractIntegratedException, SQLException {
		List<SpaceResourceEntry> entries = new ArrayList<>(resourceIds.size());
		// Returns early for an empty list, since IN () is not valid SQL.
		if (resourceIds.isEmpty()) {
			return entries;
		}
		// Adds one placeholder per id, so three ids give WHERE FID IN (?,?,?). A duplicate id
		// still gets its own placeholder, but each matching row comes back once.
		StringBuilder sql = new StringBuilder("SELECT FID, FSPACEID FROM ").append(table).append(" WHERE FID IN (");
		for (int i = 0; i < resourceIds.size(); i++) {
			sql.append(i == 0 ? "?" : ",?");
		}
		sql.append(')');
		return DBExecutorImpl.getInstance().query(sql.toString(), resourceIds.toArray(), rs -> {
			while (rs.next()) {
				// Rows with a null space id are skipped, like absent ids. The list can therefore
				// be shorter than the input, and its order follows the result set, not the input.
				if (rs.getString(2) != null) {
					entries.add(SpaceResourceEntry.exist(rs.getString(2), resourceType, rs.getString(1)));
				}
			}
			return entries;
		});
	}
}
