// Stand-in for the shared module's business source conversion: app routes and DB types from T_META_BIZAPP; a route's
// database is the schema of that name in the stand-in database.
package kd.bos.mservice.abishared.integration.bizstrategyimpl;

import java.sql.Connection;
import java.sql.SQLException;

import com.kingdee.abi.data.domain.source.db.IConnectionFactory;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;
import com.kingdee.abi.data.model.designtime.source.DBSource;

import kd.bos.db.DBRoute;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public final class BizSourceConversionStrategyImpl {

    private BizSourceConversionStrategyImpl() {
    }

    /** Null when the app is unknown or has no route. */
    public static DBRoute getDBRouteByAppNumber(String appNumber) {
        String routeKey = queryOne("SELECT FROUTEKEY FROM T_META_BIZAPP WHERE FNUMBER = ?", appNumber);
        return routeKey == null ? null : DBRoute.of(routeKey);
    }

    /** The type recorded for the route; a route recorded nowhere is on the stand-in (H2) database. */
    public static DBSource.DBType getDbType(DBRoute dbRoute) {
        String dbType = queryOne("SELECT FDBTYPE FROM T_META_BIZAPP WHERE FROUTEKEY = ?", dbRoute.getRouteKey());
        return dbType == null ? DBSource.DBType.H2 : DBSource.DBType.valueOf(dbType);
    }

    /** A DB source on the route's schema, named like the given source and with its user SQLs. */
    public static DBSource createDbSource(DBRoute dbRoute, AbstractSource source) {
        DBSource dbSource = new DBSource(getDbType(dbRoute), dbRoute.getRouteKey());
        dbSource.setName(source.getName());
        if (source instanceof AbstractBizMetaSource) {
            ((AbstractBizMetaSource) source).getUserSqls().forEach(dbSource::addUserSql);
        }
        return dbSource;
    }

    /** Connections opened on the route's schema. */
    public static IConnectionFactory createConnFactory(String routeKey) {
        return () -> {
            Connection conn = DBExecutorImpl.getInstance().getConnection();
            conn.setSchema(routeKey);
            return conn;
        };
    }

    private static String queryOne(String sql, String param) {
        try {
            return DBExecutorImpl.getInstance().query(sql, new Object[]{param}, rs -> rs.next() ? rs.getString(1) : null);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
