// Stand-in for the host platform's DB source domain: tables of the source's schema and its user SQLs, read over JDBC
// (the stand-in H2 database).
package com.kingdee.abi.data.domain.source.db.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.domain.source.IDataSourceIterator;
import com.kingdee.abi.data.domain.source.db.IConnectionFactory;
import com.kingdee.abi.data.exception.AbstractMacroException;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.UnSupportDataSourceException;
import com.kingdee.abi.data.exception.db.DBExcuseException;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.designtime.StoredProcedureParameter;
import com.kingdee.abi.data.model.designtime.source.DBSource;
import com.kingdee.abi.data.model.runtime.ProgressProcessor;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.FolderNode;
import com.kingdee.abi.data.model.vo.LeafNode;
import com.kingdee.abi.data.model.vo.PreviewDataModel;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;

public class DBSourceDelegateDomain {

    private final DBSource dbSource;

    private final IConnectionFactory connFactory;

    public DBSourceDelegateDomain(DBSource dbSource, IConnectionFactory connFactory) {
        this.dbSource = dbSource;
        this.connFactory = connFactory;
    }

    /** One leaf per table of the schema. */
    public AbstractNode getUsableEntities(UserContext context) throws AbstractSourceException {
        FolderNode root = new FolderNode(dbSource.getSchema(), dbSource.getSchema());
        for (String[] row : queryStrings("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME",
                dbSource.getSchema())) {
            root.getChildren().add(new LeafNode(row[0], row[0]));
        }
        return root;
    }

    /** The table (or user SQL) as one entity with a property per column. */
    public DesigntimeDataObject getDesigntimeDataObject(UserContext context, String entityNumber) throws AbstractSourceException {
        List<String[]> columns = dbSource.isUserSql(entityNumber) ? userSqlColumns(entityNumber)
                : queryStrings("SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION",
                dbSource.getSchema(), entityNumber);
        if (columns.isEmpty()) {
            throw new UnSupportDataSourceException("table not exist: " + entityNumber);
        }
        Entity entity = new Entity();
        entity.setName(entityNumber);
        entity.setAlias(entityNumber);
        entity.setAssociateName(entityNumber);
        entity.setSource(dbSource.getName());
        List<Property> properties = new ArrayList<Property>();
        for (String[] column : columns) {
            Property property = new Property();
            property.setName(column[0]);
            property.setAlias(column[0]);
            property.setAssociateName(column[0]);
            property.setDataType(toDesigningDataType(column[1]));
            properties.add(property);
        }
        entity.setProperties(properties);
        DesigntimeDataObject dataObject = new DesigntimeDataObject();
        dataObject.setEntity(entity);
        return dataObject;
    }

    public PreviewDataModel getPreviewData(UserContext context, RuntimeEntity entity, int rows) throws AbstractSourceException {
        List<String> columns = new ArrayList<String>(entity.getSelectedPriAssociatePropertyMap().keySet());
        return new PreviewDataModel(columns, queryRows(entity, columns, rows));
    }

    public long getDataCount(UserContext context, RuntimeEntity entity) throws AbstractSourceException {
        try (Connection conn = connFactory.getConnection(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + tableOf(entity))) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            throw toException(e);
        }
    }

    /** Rows keyed by property name. */
    public IDataSourceIterator createDataSourceIterator(UserContext context, RuntimeEntity entity) throws AbstractSourceException {
        final List<RuntimeProperty> properties = entity.getSelectedPriProperties();
        final Iterator<Object[]> rows = queryRows(entity, columnsOf(entity), 0).iterator();
        return new IDataSourceIterator() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public Map<String, Object> next() {
                Object[] row = rows.next();
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                for (int i = 0; i < properties.size(); i++) {
                    data.put(properties.get(i).getName(), row[i]);
                }
                return data;
            }

            @Override
            public void close() {
            }
        };
    }

    /** Writes every row; returns no warning. */
    public String extractData(UserContext context, IDataSourceWriter writer, RuntimeEntity runtimeEntity, ProgressProcessor progressProcessor)
            throws AbstractSourceException, DataSourcePersistenceException, InterruptedException {
        for (Object[] row : queryRows(runtimeEntity, columnsOf(runtimeEntity), 0)) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            writer.writeData(row);
        }
        writer.finishWriteData();
        return null;
    }

    private static List<String> columnsOf(RuntimeEntity entity) {
        List<String> columns = new ArrayList<String>();
        for (RuntimeProperty property : entity.getSelectedPriProperties()) {
            columns.add(property.getAssociateName());
        }
        return columns;
    }

    /** Table entities hold no macro variables, so there is nothing to check. */
    public void checkEntityMacroValPermission(UserContext context, Entity entity) throws AbstractMacroException {
    }

    public AbstractNode getStoredProcedures(UserContext context) throws AbstractSourceException {
        FolderNode root = new FolderNode(dbSource.getSchema(), dbSource.getSchema());
        for (String[] row : queryStrings("SELECT DISTINCT ROUTINE_NAME FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = ? AND ROUTINE_TYPE = 'PROCEDURE' ORDER BY ROUTINE_NAME",
                dbSource.getSchema())) {
            root.getChildren().add(new LeafNode(row[0], row[0]));
        }
        return root;
    }

    public List<StoredProcedureParameter> getStoredProcedureParameters(UserContext context, String storedProcedureName) throws AbstractSourceException {
        List<StoredProcedureParameter> parameters = new ArrayList<StoredProcedureParameter>();
        for (String[] row : queryStrings("SELECT PARAMETER_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.PARAMETERS WHERE SPECIFIC_SCHEMA = ? AND SPECIFIC_NAME IN "
                + "(SELECT SPECIFIC_NAME FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = ? AND ROUTINE_NAME = ?) ORDER BY ORDINAL_POSITION",
                dbSource.getSchema(), dbSource.getSchema(), storedProcedureName)) {
            parameters.add(new StoredProcedureParameter(row[0], row[1]));
        }
        return parameters;
    }

    private List<Object[]> queryRows(RuntimeEntity entity, List<String> columns, int maxRows) throws AbstractSourceException {
        StringBuilder select = new StringBuilder();
        for (String column : columns) {
            select.append(select.length() == 0 ? "" : ", ").append(quote(column));
        }
        String sql = "SELECT " + (select.length() == 0 ? "*" : select) + " FROM " + tableOf(entity);
        try (Connection conn = connFactory.getConnection(); Statement st = conn.createStatement()) {
            st.setMaxRows(maxRows);
            try (ResultSet rs = st.executeQuery(sql)) {
                int count = rs.getMetaData().getColumnCount();
                List<Object[]> rows = new ArrayList<Object[]>();
                while (rs.next()) {
                    Object[] row = new Object[count];
                    for (int i = 0; i < count; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return rows;
            }
        } catch (SQLException e) {
            throw toException(e);
        }
    }

    /** Name and type of each column the user SQL gives. */
    private List<String[]> userSqlColumns(String entityName) throws AbstractSourceException {
        try (Connection conn = connFactory.getConnection(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT * FROM (" + dbSource.getUserSql(entityName).getContent() + ") T WHERE 1 = 0")) {
            List<String[]> columns = new ArrayList<String[]>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                columns.add(new String[]{rs.getMetaData().getColumnLabel(i), rs.getMetaData().getColumnTypeName(i)});
            }
            return columns;
        } catch (SQLException e) {
            throw toException(e);
        }
    }

    private List<String[]> queryStrings(String sql, String... params) throws AbstractSourceException {
        try (Connection conn = connFactory.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int count = rs.getMetaData().getColumnCount();
                List<String[]> rows = new ArrayList<String[]>();
                while (rs.next()) {
                    String[] row = new String[count];
                    for (int i = 0; i < count; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
                return rows;
            }
        } catch (SQLException e) {
            throw toException(e);
        }
    }

    private String tableOf(RuntimeEntity entity) {
        String entityName = entity.getAssociateName();
        if (dbSource.isUserSql(entityName)) {
            return "(" + dbSource.getUserSql(entityName).getContent() + ") T";
        }
        return quote(dbSource.getSchema()) + "." + quote(entityName);
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static DBExcuseException toException(SQLException e) {
        return new DBExcuseException(e.getMessage(), e.getErrorCode(), e.getSQLState());
    }

    private static DesigningDataType toDesigningDataType(String sqlType) {
        String type = sqlType == null ? "" : sqlType.toUpperCase();
        if (type.contains("INT") || type.contains("NUMERIC") || type.contains("DECIMAL") || type.contains("DOUBLE")
                || type.contains("REAL") || type.contains("FLOAT")) {
            return DesigningDataType.NUMBER;
        }
        if (type.contains("DATE") || type.contains("TIME")) {
            return DesigningDataType.DATETIME;
        }
        return DesigningDataType.STRING;
    }
}
