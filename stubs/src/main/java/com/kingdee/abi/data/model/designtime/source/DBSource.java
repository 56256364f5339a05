// Stand-in for the host platform's DB source: database type, schema and the user SQLs defined on it.
package com.kingdee.abi.data.model.designtime.source;

import java.util.HashMap;
import java.util.Map;

import com.kingdee.abi.data.model.designtime.AbstractSource;

public class DBSource extends AbstractSource {

    public enum DBType {
        ORACLE, MYSQL, SQLSERVER, POSTGRESQL, DB2, HIVE, ODPS, H2;

        public String toPersistance() {
            return name();
        }
    }

    public static class UserSQL {

        private final String content;

        public UserSQL(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    private final DBType dbType;

    private final String schema;

    private final Map<String, UserSQL> userSqls = new HashMap<String, UserSQL>();

    public DBSource(DBType dbType, String schema) {
        this.dbType = dbType;
        this.schema = schema;
    }

    public DBType getDbType() {
        return dbType;
    }

    public String getSchema() {
        return schema;
    }

    public void addUserSql(String entityName, String sql) {
        userSqls.put(entityName, new UserSQL(sql));
    }

    public boolean isUserSql(String entityName) {
        return userSqls.containsKey(entityName);
    }

    public UserSQL getUserSql(String entityName) {
        return userSqls.get(entityName);
    }
}
