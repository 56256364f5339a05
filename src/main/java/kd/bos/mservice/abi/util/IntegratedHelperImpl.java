/*
 * Answers name and key lookups against platform metadata on the meta DB route. Each lookup is one
 * parameterized query that reads the first column of the first row. Lookups by number accept an
 * entity number or a form number through the shared subquery, which yields the entity id for
 * either. Methods wrapped in found throw IllegalArgumentException when nothing matches; the others
 * return null.
 */
package kd.bos.mservice.abi.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.abi.integration.bizstrategy.IIntegratedHelper;

/**
 * 集成助手：从平台元数据（云、应用、实体、表单设计）中查询名称与主键信息。
 * 编码既可以是实体编码，也可以是表单编码。
 */
public class IntegratedHelperImpl implements IIntegratedHelper {

    /**
     * The subquery holds two placeholders, so each caller passes the number twice, or three times
     * where it adds its own FNUMBER test.
     */
    private static final String ENTITY_OF_NUMBER = "(SELECT e.FID FROM t_meta_entitydesign e WHERE e.FNUMBER = ? "
            + "UNION SELECT f.FENTITYID FROM t_meta_formdesign f WHERE f.FNUMBER = ?)";

    @Override
    public String getId() {
        // The id is the interface's class name, not this implementation's.
        return IIntegratedHelper.class.getName();
    }

    /**
     * 实体主键的数据类型，如 Long、String；查不到时抛出异常
     */
    public static String getEntityPrimaryDataType(String entityNumber) {
        return found(queryString("SELECT FPKTYPE FROM t_meta_entitydesign WHERE FID IN " + ENTITY_OF_NUMBER,
                entityNumber, entityNumber), "primary key type of entity", entityNumber);
    }

    /**
     * Unlike the data type lookup, this returns null when no entity matches.
     */
    public static String getEntityPrimaryKeyName(String entityNumber) {
        return queryString("SELECT FPKNAME FROM t_meta_entitydesign WHERE FID IN " + ENTITY_OF_NUMBER,
                entityNumber, entityNumber);
    }

    /**
     * 实体的显示名称；不是实体编码时取同编码表单的名称
     */
    public static String getEntityDisplayName(String entityNumber) {
        // The entity name wins. The form query runs only on null, so an entity whose FNAME is null
        // also falls through to the form name.
        String name = queryString("SELECT FNAME FROM t_meta_entitydesign WHERE FNUMBER = ?", entityNumber);
        return name != null ? name : queryString("SELECT FNAME FROM t_meta_formdesign WHERE FNUMBER = ?", entityNumber);
    }

    /**
     * 单据、基础资料表单才有列表
     */
    public static boolean checkEntityHasListView(String entityNumber) {
        // True as soon as one bill or base form matches, either by its own number or by belonging
        // to the entity of that number.
        return DB.query(DBRoute.meta, "SELECT 1 FROM t_meta_formdesign WHERE FMODELTYPE IN ('BillFormModel', 'BaseFormModel') "
                + "AND (FNUMBER = ? OR FENTITYID IN " + ENTITY_OF_NUMBER + ")",
                new Object[]{entityNumber, entityNumber, entityNumber}, rs -> rs.next());
    }

    public static String getCloudNameById(String cloudId) {
        return found(queryString("SELECT FNAME FROM t_meta_bizcloud WHERE FID = ?", cloudId), "cloud", cloudId);
    }

    public static String getAppNameById(String appId) {
        return found(queryString("SELECT FNAME FROM t_meta_bizapp WHERE FID = ?", appId), "app", appId);
    }

    public static String getAppIdByAppNumber(String appNumber) {
        return queryString("SELECT FID FROM t_meta_bizapp WHERE FNUMBER = ?", appNumber);
    }

    public static String getCloudNameByAppId(String appId) {
        // The inner join returns null both for an unknown app and for an app whose cloud row is
        // missing.
        return queryString("SELECT c.FNAME FROM t_meta_bizapp a JOIN t_meta_bizcloud c ON a.FBIZCLOUDID = c.FID "
                + "WHERE a.FID = ?", appId);
    }

    private static String queryString(String sql, Object... params) {
        // Rows after the first are ignored. With the UNION subquery no order is given, so the
        // database picks which row comes first.
        return DB.query(DBRoute.meta, sql, params, rs -> rs.next() ? rs.getString(1) : null);
    }

    private static String found(String value, String what, String id) {
        if (value == null) {
            throw new IllegalArgumentException("No " + what + " " + id);
        }
        return value;
    }
}
