/*
 * Holds the parameterized SQL text for four tables that together describe a dashboard: one
 * registry row per dashboard, query rows keyed by dashboard id and query key, and param and
 * linkage rows that each point to a query. Every child table also stores FDASHBOARDID next to its
 * query id. That lets the three DELETE ... BY_DASHBOARD statements clear a dashboard's children
 * with one statement each, without first listing its queries. Values bind by position through the
 * ? placeholders, in the column order each statement names.
 */
package kd.bos.mservice.abi.ai.rest.dto.dashboard;

// ==================== SQL 常量 ====================
public class DashboardSqlContent {

    /**
     * The private constructor keeps this constant holder from being instantiated outside the
     * class.
     */
    private DashboardSqlContent() {}

    // --- Registry ---
    public static final String INSERT_REGISTRY =
            "INSERT INTO T_ABI_AI_DASHBOARD_REGISTRY (FID, FSUBJECTID, FSESSIONID, FNAME, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFIEDTIME) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Reads back six of the eight columns written on insert; FMODIFIERID and FMODIFIEDTIME are
     * stored but not selected here.
     */
    public static final String GET_REGISTRY_BY_ID =
            "SELECT FID, FSUBJECTID, FSESSIONID, FNAME, FCREATORID, FCREATETIME FROM T_ABI_AI_DASHBOARD_REGISTRY WHERE FID=?";
    public static final String DELETE_REGISTRY_BY_ID =
            "DELETE FROM T_ABI_AI_DASHBOARD_REGISTRY WHERE FID=?";
    public static final String LIST_DASHBOARD_IDS_BY_SESSION =
            "SELECT FID FROM T_ABI_AI_DASHBOARD_REGISTRY WHERE FSESSIONID=?";

    // --- Query ---
    public static final String INSERT_QUERY =
            "INSERT INTO T_ABI_AI_DASHBOARD_QUERY (FID, FDASHBOARDID, FQUERYKEY, FQUERYTYPE, FSQLTEMPLATE, FCREATETIME) "
                    + "VALUES (?, ?, ?, ?, ?, ?)";
    public static final String GET_QUERY_BY_DASHBOARD_AND_KEY =
            "SELECT FID, FDASHBOARDID, FQUERYKEY, FQUERYTYPE, FSQLTEMPLATE FROM T_ABI_AI_DASHBOARD_QUERY WHERE FDASHBOARDID=? AND FQUERYKEY=?";
    public static final String DELETE_QUERIES_BY_DASHBOARD =
            "DELETE FROM T_ABI_AI_DASHBOARD_QUERY WHERE FDASHBOARDID=?";

    // --- Param ---
    public static final String INSERT_PARAM =
            "INSERT INTO T_ABI_AI_DASHBOARD_PARAM (FID, FQUERYID, FDASHBOARDID, FPARAMNAME, FDBFIELD, FDATATYPE, FOPERATOR, FREQUIRED) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    public static final String LIST_PARAMS_BY_QUERY =
            "SELECT FID, FQUERYID, FDASHBOARDID, FPARAMNAME, FDBFIELD, FDATATYPE, FOPERATOR, FREQUIRED FROM T_ABI_AI_DASHBOARD_PARAM WHERE FQUERYID=?";
    /**
     * Param and linkage rows are deleted by dashboard id, although they are listed by query id.
     */
    public static final String DELETE_PARAMS_BY_DASHBOARD =
            "DELETE FROM T_ABI_AI_DASHBOARD_PARAM WHERE FDASHBOARDID=?";

    // --- Linkage ---
    public static final String INSERT_LINKAGE =
            "INSERT INTO T_ABI_AI_DASHBOARD_LINKAGE (FID, FQUERYID, FDASHBOARDID, FDIMENSION) VALUES (?, ?, ?, ?)";
    public static final String LIST_LINKAGES_BY_QUERY =
            "SELECT FID, FQUERYID, FDASHBOARDID, FDIMENSION FROM T_ABI_AI_DASHBOARD_LINKAGE WHERE FQUERYID=?";
    public static final String DELETE_LINKAGES_BY_DASHBOARD =
            "DELETE FROM T_ABI_AI_DASHBOARD_LINKAGE WHERE FDASHBOARDID=?";

}
