/*
 * Keeps the dashboard registry in four tables. Each dashboard has one registry row and its query
 * rows, and each query row has param and linkage rows that also carry the dashboard id. Inserts
 * create UUID ids, and a caller links child rows with the ids that insertRegistry and insertQuery
 * return. Read methods copy selected columns into the public-field record classes at the end of
 * the file. Deletes remove child tables by dashboard id before the registry row. Every statement
 * runs through the supplied IDBExecutor with bound parameters.
 */
package kd.bos.mservice.abi.ai.rest.dto.dashboard;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ResultHandler;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DashboardRegistryDao {

	/**
	 * The caller supplies this executor, and every statement in the class runs through it.
	 */
	private final IDBExecutor dbExecutor;

	public DashboardRegistryDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public String insertRegistry(String subjectId, String sessionId, String name, String creatorId)
			throws AbstractIntegratedException, SQLException {
		String id = UUID.randomUUID().toString();
		// One timestamp fills both the create and modify times, so they are equal on insert.
		Date now = new Date();
		String sql = "INSERT INTO T_ABI_AI_DASHBOARD_REGISTRY " +
				"(FID, FSUBJECTID, FSESSIONID, FNAME, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFIEDTIME) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		// A null sessionId is stored as an empty string. Such rows are later found by sessionId ""
		// and not by null, since SQL = never matches NULL. creatorId is also written as the
		// modifier.
		this.dbExecutor.execute(sql, new Object[]{id, subjectId, sessionId != null ? sessionId : "", name, creatorId, now, creatorId, now});
		return id;
	}

	/**
	 * Returns the first matching row, or null if none match. Only id, subject, session and name
	 * are copied into the record.
	 */
	public RegistryRecord getRegistryById(String dashboardId) throws AbstractIntegratedException, SQLException {
		String sql = "SELECT FID, FSUBJECTID, FSESSIONID, FNAME, FCREATORID, FCREATETIME FROM T_ABI_AI_DASHBOARD_REGISTRY WHERE FID=?";
		return this.dbExecutor.query(sql, new Object[]{dashboardId}, rs -> {
			if (rs.next()) {
				RegistryRecord r = new RegistryRecord();
				r.id = rs.getString("FID");
				r.subjectId = rs.getString("FSUBJECTID");
				r.sessionId = rs.getString("FSESSIONID");
				r.name = rs.getString("FNAME");
				return r;
			}
			return null;
		});
	}

	/**
	 * Statements run one after another, and a throw stops the ones after it. Because the registry
	 * row goes last, a partly failed delete leaves it in place and can be retried.
	 */
	public void deleteRegistry(String dashboardId) throws AbstractIntegratedException, SQLException {
		this.dbExecutor.execute("DELETE FROM T_ABI_AI_DASHBOARD_LINKAGE WHERE FDASHBOARDID=?", new Object[]{dashboardId});
		this.dbExecutor.execute("DELETE FROM T_ABI_AI_DASHBOARD_PARAM WHERE FDASHBOARDID=?", new Object[]{dashboardId});
		this.dbExecutor.execute("DELETE FROM T_ABI_AI_DASHBOARD_QUERY WHERE FDASHBOARDID=?", new Object[]{dashboardId});
		this.dbExecutor.execute("DELETE FROM T_ABI_AI_DASHBOARD_REGISTRY WHERE FID=?", new Object[]{dashboardId});
	}

	public void deleteBySessionId(String sessionId) throws AbstractIntegratedException, SQLException {
		// All matching ids are collected first, then each dashboard is removed with the four
		// deletes in deleteRegistry.
		List<String> dashboardIds = this.dbExecutor.query(
				"SELECT FID FROM T_ABI_AI_DASHBOARD_REGISTRY WHERE FSESSIONID=?",
				new Object[]{sessionId},
				rs -> {
					List<String> ids = new ArrayList<String>();
					while (rs.next()) {
						ids.add(rs.getString("FID"));
					}
					return ids;
				});
		// The handler itself always builds a list, even when no rows match.
		if (dashboardIds != null) {
			for (String dashboardId : dashboardIds) {
				this.deleteRegistry(dashboardId);
			}
		}
	}

	/**
	 * The returned id is the queryId that insertParam and insertLinkage expect.
	 */
	public String insertQuery(String dashboardId, String queryKey, String queryType, String sqlTemplate)
			throws AbstractIntegratedException, SQLException {
		String id = UUID.randomUUID().toString();
		String sql = "INSERT INTO T_ABI_AI_DASHBOARD_QUERY (FID, FDASHBOARDID, FQUERYKEY, FQUERYTYPE, FSQLTEMPLATE, FCREATETIME) VALUES (?, ?, ?, ?, ?, ?)";
		this.dbExecutor.execute(sql, new Object[]{id, dashboardId, queryKey, queryType, sqlTemplate, new Date()});
		return id;
	}

	public QueryRecord getQueryByDashboardAndKey(String dashboardId, String queryKey)
			throws AbstractIntegratedException, SQLException {
		// Nothing here enforces a unique dashboard and key pair. If several rows match, only the
		// first row read is mapped.
		String sql = "SELECT FID, FDASHBOARDID, FQUERYKEY, FQUERYTYPE, FSQLTEMPLATE FROM T_ABI_AI_DASHBOARD_QUERY WHERE FDASHBOARDID=? AND FQUERYKEY=?";
		return this.dbExecutor.query(sql, new Object[]{dashboardId, queryKey}, new ResultHandler<QueryRecord>() {
			@Override
			public QueryRecord handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					QueryRecord r = new QueryRecord();
					r.id = rs.getString("FID");
					r.dashboardId = rs.getString("FDASHBOARDID");
					r.queryKey = rs.getString("FQUERYKEY");
					r.queryType = rs.getString("FQUERYTYPE");
					r.sqlTemplate = rs.getString("FSQLTEMPLATE");
					return r;
				}
				return null;
			}
		});
	}

	/**
	 * The param row stores both queryId and dashboardId, so deleteRegistry can remove it by
	 * dashboard alone.
	 */
	public void insertParam(String queryId, String dashboardId, String paramName, String dbField,
			String dataType, String operator, String required)
			throws AbstractIntegratedException, SQLException {
		String id = UUID.randomUUID().toString();
		String sql = "INSERT INTO T_ABI_AI_DASHBOARD_PARAM (FID, FQUERYID, FDASHBOARDID, FPARAMNAME, FDBFIELD, FDATATYPE, FOPERATOR, FREQUIRED) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		this.dbExecutor.execute(sql, new Object[]{id, queryId, dashboardId, paramName, dbField, dataType, operator, required});
	}

	public List<ParamRecord> listParamsByQuery(String queryId)
			throws AbstractIntegratedException, SQLException {
		String sql = "SELECT FID, FQUERYID, FDASHBOARDID, FPARAMNAME, FDBFIELD, FDATATYPE, FOPERATOR, FREQUIRED FROM T_ABI_AI_DASHBOARD_PARAM WHERE FQUERYID=?";
		// The handler starts from an empty list, so no matching rows gives an empty list.
		return this.dbExecutor.query(sql, new Object[]{queryId}, new ResultHandler<List<ParamRecord>>() {
			@Override
			public List<ParamRecord> handle(ResultSet rs) throws SQLException {
				List<ParamRecord> list = new ArrayList<ParamRecord>();
				while (rs.next()) {
					ParamRecord r = new ParamRecord();
					r.id = rs.getString("FID");
					r.queryId = rs.getString("FQUERYID");
					r.paramName = rs.getString("FPARAMNAME");
					r.dbField = rs.getString("FDBFIELD");
					r.dataType = rs.getString("FDATATYPE");
					r.operator = rs.getString("FOPERATOR");
					r.required = rs.getString("FREQUIRED");
					list.add(r);
				}
				return list;
			}
		});
	}

	public void insertLinkage(String queryId, String dashboardId, String dimension)
			throws AbstractIntegratedException, SQLException {
		String id = UUID.randomUUID().toString();
		String sql = "INSERT INTO T_ABI_AI_DASHBOARD_LINKAGE (FID, FQUERYID, FDASHBOARDID, FDIMENSION) VALUES (?, ?, ?, ?)";
		this.dbExecutor.execute(sql, new Object[]{id, queryId, dashboardId, dimension});
	}

	/**
	 * Only the FDIMENSION values are returned, in the order the database reports the rows.
	 */
	public List<String> listLinkageDimensionsByQuery(String queryId)
			throws AbstractIntegratedException, SQLException {
		String sql = "SELECT FID, FQUERYID, FDASHBOARDID, FDIMENSION FROM T_ABI_AI_DASHBOARD_LINKAGE WHERE FQUERYID=?";
		return this.dbExecutor.query(sql, new Object[]{queryId}, new ResultHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws SQLException {
				List<String> list = new ArrayList<String>();
				while (rs.next()) {
					list.add(rs.getString("FDIMENSION"));
				}
				return list;
			}
		});
	}

	/**
	 * These plain holders are filled column by column in the read methods above. Fields that a
	 * query does not map stay null.
	 */
	public static class RegistryRecord {
		public String id;
		public String subjectId;
		public String sessionId;
		public String name;
	}

	public static class QueryRecord {
		public String id;
		public String dashboardId;
		public String queryKey;
		public String queryType;
		public String sqlTemplate;
	}

	public static class ParamRecord {
		public String id;
		public String queryId;
		public String paramName;
		public String dbField;
		public String dataType;
		public String operator;
		public String required;
	}
}
