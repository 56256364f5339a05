/*
 * Serves the cloud data-center source type. Every operation casts the source to
 * ERPCloudDBCenterSource, resolves a database route, and hands the work to a newly built
 * DBSourceDelegateDomain. Building that delegate also checks application permission, so any call
 * that builds one can fail with an app error or an unsupported-source error. Data-center
 * permission is checked against the source's owner id, falling back to the requesting user. An
 * optional blacklist of table-name prefixes, null by default, hides matching tables from the
 * entity tree and rejects user SQL that references them; the SQL is parsed into table names with
 * Druid.
 */
package kd.bos.mservice.abi.data.domain;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.dialect.oracle.ast.stmt.OracleSelectTableReference;
import com.alibaba.druid.sql.dialect.oracle.visitor.OracleASTVisitorAdapter;
import com.alibaba.druid.sql.visitor.SQLASTVisitor;
import com.alibaba.druid.sql.visitor.SQLASTVisitorAdapter;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;
import com.kingdee.abi.data.domain.source.IDataSourceIterator;
import com.kingdee.abi.data.domain.source.bizmeta.AbstractBizMetaSourceDomain;
import com.kingdee.abi.data.domain.source.db.IDBConnectionSupporter;
import com.kingdee.abi.data.domain.source.db.IStoredProcedure;
import com.kingdee.abi.data.domain.source.db.impl.DBSourceDelegateDomain;
import com.kingdee.abi.data.exception.AbstractMacroException;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.UnSupportDataSourceException;
import com.kingdee.abi.data.exception.db.AbstractDBConnectException;
import com.kingdee.abi.data.exception.db.DBCenterNoPermissionException;
import com.kingdee.abi.data.exception.db.DBCenterOwnerNoPermissionException;
import com.kingdee.abi.data.exception.db.DBExcuseException;
import com.kingdee.abi.data.exception.db.DBSPNotSupportException;
import com.kingdee.abi.data.exception.db.DBSQLMacroConnNoExistException;
import com.kingdee.abi.data.exception.db.DBSQLMacroExecuteException;
import com.kingdee.abi.data.exception.entity.NoEntityPermissionException;
import com.kingdee.abi.data.exception.macro.DBCenterMacroUnAvailableException;
import com.kingdee.abi.data.exception.macro.MacroNoFoundEntityException;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.EntityErrorInfo;
import com.kingdee.abi.data.model.designtime.EntityErrorState;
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
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.db.DBRoute;
import kd.bos.mservice.abi.data.exception.AppErrorDataSourceException;
import kd.bos.mservice.abi.data.model.ERPCloudDBCenterSource;
import kd.bos.mservice.abi.util.AppUtil;
import kd.bos.mservice.abishared.integration.bizstrategyimpl.BizSourceConversionStrategyImpl;

public class ERPCloudDBCenterSourceDomain extends AbstractBizMetaSourceDomain implements IDBConnectionSupporter, IStoredProcedure {

    // 云中心黑名单主题表前缀匹配规则：t_${prefix}_
    private static final Pattern TABLE_PREFIX_PATTERN = Pattern.compile("^t_(.+?)_");

    /**
     * Always reports success without contacting the database, so a wrong route or an unreachable
     * database is not detected by this call.
     */
    @Override
    public boolean checkConnection(UserContext context, AbstractSource source) throws AbstractDBConnectException {
        // 不做连接校验
        return true;
    }

    /**
     * Permission is checked before the delegate is built, so a user without data-center rights
     * gets an exception and no tree.
     */
    @Override
    public AbstractNode getUsableEntities(UserContext context, AbstractSource source) throws AbstractSourceException, AbstractIntegratedException {
        //1.检查是否有权限使用数据中心
        checkPermission(context, source);
        //2.获取数据实体的集合
        DBSourceDelegateDomain dbTableSource = createBizDBTableSourceDelegate(source);
        // The delegate's root must be a FolderNode, and the filter below also requires every child
        // to be a LeafNode.
        FolderNode root = (FolderNode) dbTableSource.getUsableEntities(context);
        //3.设置叶子节点类型并根据黑名单过滤掉命中的表
        setLeafNodeTypeAndFilterBlackTable(root);
        return root;
    }

    public void checkEntityPermission(UserContext context, Entity entity) {
        //do nothing
    }

    /**
     * Permission failures are not thrown here. They mark the entity with NO_DBCENTER_PERMISSION,
     * and the caller reads the result from the entity's error info.
     */
    @Override
    public void checkEntityPermission(UserContext context, Entity entity, String ownerId) throws NoEntityPermissionException {
        List<Entity> errorEntityList = new ArrayList<>(1);
        try {
            // Only the two data-center permission exceptions reach the catch below. An
            // IntegratedRuntimeException is logged and swallowed inside checkDBCenterPermission,
            // which leaves the entity unmarked.
            this.checkDBCenterPermission(context, entity, ownerId);// 检查数据中心权限
        } catch (DBCenterNoPermissionException | DBCenterOwnerNoPermissionException e) {
            errorEntityList.add(entity);
        }
        if (errorEntityList.size() > 0) {
            setEntityErrorState(context, errorEntityList, EntityErrorState.NO_DBCENTER_PERMISSION);
        }
    }

    /**
     * Each call builds a new delegate, so the app-permission check and the route lookup are
     * repeated for every iterator, count and preview request.
     */
    @Override
    public IDataSourceIterator createDataSourceIterator(UserContext context, RuntimeEntity entity) throws AbstractSourceException {
        //创建数据迭代器
        DBSourceDelegateDomain dbTableSource = createBizDBTableSourceDelegate(entity.getSource());
        return dbTableSource.createDataSourceIterator(context, entity);
    }

    @Override
    public long getDataCount(UserContext context, RuntimeEntity entity) throws AbstractSourceException {
        //获取数据统计
        DBSourceDelegateDomain dbTableSource = createBizDBTableSourceDelegate(entity.getSource());
        return dbTableSource.getDataCount(context, entity);
    }

    /**
     * The steps run in a fixed order: permission, blacklist, stored-procedure rejection, and only
     * then the delegate's metadata lookup. The first failing step aborts the call.
     */
    @Override
    public DesigntimeDataObject getDesigntimeDataObject(UserContext context, AbstractSource source, String entityNumber) throws AbstractSourceException, AbstractIntegratedException {
        //1.检查是否有权限使用数据中心
        checkPermission(context, source);
        //2.检查sql是否包含黑名单中的表
        try {
            // Any failure here, including the blacklist's DBExcuseException, is rethrown as
            // UnSupportDataSourceException with the original message. A blacklisted table
            // therefore reaches the caller as a missing table.
            checkUserSqlContainBlackTable(source, entityNumber);
        } catch (Exception e) {
            throw new UnSupportDataSourceException(e.getMessage());
        }
        //3.检查实体是否为存储过程
        ERPCloudDBCenterSource cloudDBCenterSource = (ERPCloudDBCenterSource) source;
        // Stored procedures can be listed but cannot be opened as design-time entities. A
        // procedure registered under this entity number aborts the call with
        // DBSPNotSupportException.
        if (cloudDBCenterSource.getStoredProcedure(entityNumber) != null) {
            throw new DBSPNotSupportException();
        }
        //4.获取数据实体元数据结构
        DBSourceDelegateDomain dbTableSource = createBizDBTableSourceDelegate(source);
        return dbTableSource.getDesigntimeDataObject(context, entityNumber);
    }

    @Override
    public void checkSourceLegality(UserContext context, AbstractSource source, List<Entity> entityArrayList, AbstractDataSourceDomain dataSourceDomain) {
        // The delegate is built only for its checks. An app-permission failure marks every entity
        // DATA_CENTER_APP_ERROR with the exception's code and message, and an unresolved route
        // marks them DATA_SOURCE_NO_SUPPORT. On success the delegate is discarded and the entities
        // are left untouched.
        try {
            //创建数据源代理，校验应用权限及数据库路由
            createBizDBTableSourceDelegate(source);
        } catch (UnSupportDataSourceException e) {
            setEntityErrorState(context, entityArrayList, EntityErrorState.DATA_SOURCE_NO_SUPPORT);
        } catch (AppErrorDataSourceException e) {
            setEntityErrorState(context, entityArrayList, EntityErrorState.DATA_CENTER_APP_ERROR, e);
        }
    }

    @Override
    public PreviewDataModel getPreviewData(UserContext context, RuntimeEntity entity, int rows) throws AbstractSourceException, AbstractIntegratedException {
        DBSourceDelegateDomain dbTableSource = createBizDBTableSourceDelegate(entity.getSource());
        return dbTableSource.getPreviewData(context,entity,rows);
    }

    /**
     * The owner is resolved in this order: the source's owner id when the source is an
     * ERPCloudDBCenterSource and the id is non-empty, otherwise the requesting user. For example,
     * an empty owner id falls back to context.getUserId().
     */
    public void checkDBCenterPermission(UserContext context, Entity entity, AbstractSource source) throws DBCenterNoPermissionException, DBCenterOwnerNoPermissionException {
        // 云中心数据源有ownerId就用ownerId检查权限，否则用当前的请求用户检查权限
        String ownerId = context.getUserId();// 当前的请求用户
        if (source instanceof ERPCloudDBCenterSource) {
            ownerId = ((ERPCloudDBCenterSource) source).getOwnerId();
            if (StringUtils.isEmpty(ownerId)) {
                ownerId = context.getUserId();
            }
        }
        this.checkDBCenterPermission(context, entity, ownerId);
    }

    public void checkDBCenterPermission(UserContext context, Entity entity, String ownerId) throws DBCenterNoPermissionException, DBCenterOwnerNoPermissionException {
        // Only IntegratedRuntimeException is caught and logged. The two declared permission
        // exceptions propagate from checkPermission to the caller.
        try {
            checkPermission(context, ownerId); //调用数据中心权限检查
        } catch (IntegratedRuntimeException e) {
            LogUtil.error("check db center permission error", e);
        }
    }

    /**
     * Each recognised failure of the macro check records its error state and its exception. Any
     * other AbstractMacroException is only logged, and the entity keeps no error.
     */
    @Override
    public void checkEntityPermission(UserContext context, Entity entity, AbstractSource source) throws NoEntityPermissionException {
        // 校验实体的宏变量权限，出错时记录实体的错误状态
        List<Entity> errorEntitys = new ArrayList<>(1);
        EntityErrorState entityErrorState = null;// 实体状态
        Throwable e = null; // 异常
        try {
            checkDBCenterMacroValPermission(context, source, entity);
        } catch (MacroNoFoundEntityException ex) {
            entityErrorState = EntityErrorState.MACRO_NO_FOUND_ENTITY;
            e = ex;
            errorEntitys.add(entity);
        } catch (DBSQLMacroConnNoExistException ex) {
            entityErrorState = EntityErrorState.MACRO_VAL_CONN_NO_EXIST;
            e = ex;
            errorEntitys.add(entity);
        } catch (DBSQLMacroExecuteException ex) {
            entityErrorState = EntityErrorState.MACRO_VAL_NO_PERMISSION;
            e = ex;
            errorEntitys.add(entity);
        } catch (UnSupportDataSourceException ex) {
            entityErrorState = EntityErrorState.DATA_SOURCE_NO_SUPPORT;
            e = ex;
            errorEntitys.add(entity);
        } catch (AppErrorDataSourceException ex) {
            entityErrorState = EntityErrorState.DATA_CENTER_APP_ERROR;
            e = ex;
            errorEntitys.add(entity);
        } catch(DBCenterMacroUnAvailableException ex){
            entityErrorState = EntityErrorState.DB_CENTER_MACRO_UNAVAILABLE;
            e = ex;
            errorEntitys.add(entity);
        } catch (AbstractMacroException ex) {
            LogUtil.error(ex);
        }
        if (errorEntitys.size() > 0) {
            // Macro exceptions pass their details through the inherited setEntityErrorState
            // overload, and app errors go through the local overload. Any other recorded exception
            // falls back to DATA_SOURCE_NO_SUPPORT with no code or message.
            if (e instanceof AbstractMacroException) {
                setEntityErrorState(context, errorEntitys, entityErrorState, (AbstractMacroException) e);
            } else if (e instanceof AppErrorDataSourceException) {
                setEntityErrorState(context, errorEntitys, entityErrorState, (AppErrorDataSourceException) e);
            } else {
                setEntityErrorState(context, errorEntitys, EntityErrorState.DATA_SOURCE_NO_SUPPORT);
            }
        }
    }

    /**
     * Gives each entity its own EntityErrorInfo holding the app exception's error code and message
     * plus the entity name, replacing any earlier error info. An empty list changes nothing.
     */
    private void setEntityErrorState(UserContext context, List<Entity> entityArrayList, EntityErrorState errorState, AppErrorDataSourceException e) {
        if (!entityArrayList.isEmpty()) {
            for (Entity entity : entityArrayList) {
                EntityErrorInfo entityErrorInfo = new EntityErrorInfo(errorState);
                entityErrorInfo.setErrorCode(e.getErrorCode());
                entityErrorInfo.setErrorDesc(e.getMessage());
                entityErrorInfo.setEntityName(entity.getName());
                entity.setErrorInfo(entityErrorInfo);
            }
        }
    }

    /**
     * Building the delegate can itself throw UnSupportDataSourceException or
     * AppErrorDataSourceException. The caller maps these to entity error states in the same way as
     * the macro failures.
     */
    private void checkDBCenterMacroValPermission(UserContext context, AbstractSource source, Entity entity) throws AbstractMacroException, UnSupportDataSourceException, AppErrorDataSourceException {
        DBSourceDelegateDomain dbTableSource = createBizDBTableSourceDelegate(source);
        dbTableSource.checkEntityMacroValPermission(context, entity);
    }

    @Override
    public String extractData(final UserContext context, IDataSourceWriter writer, RuntimeEntity runtimeEntity, ProgressProcessor progressProcessor) throws AbstractSourceException, DataSourcePersistenceException, InterruptedException, IntegratedRuntimeException {
        // Extraction owned by the preset user id skips the data-center permission check. Every
        // other owner must pass it before any data is read.
        if (!IntegratedHelper.getPresetUserId().equals(runtimeEntity.getOwnerId())) {
            checkPermission(context, runtimeEntity.getOwnerId());
        }
        DBSourceDelegateDomain dbTableSource = createBizDBTableSourceDelegate(runtimeEntity.getSource());
        return dbTableSource.extractData(context, writer, runtimeEntity, progressProcessor);
    }

    @Override
    protected boolean isDataFieldUnique(UserContext userCtx, RuntimeEntity entity, RuntimeProperty entityField) {
        return false;
    }

    /**
     * 判断sql中有没有黑名单中的表
     */
    private void checkUserSqlContainBlackTable(AbstractSource source, String entityNumber) throws DBExcuseException {
        DBSource dbSource = this.getDBSource(source);
        // Only user-written SQL entities are inspected here. Plain tables are removed from the
        // entity tree by setLeafNodeTypeAndFilterBlackTable instead.
        if (dbSource.isUserSql(entityNumber)) {
            Set<String> blackList = getBlackList();
            // With the default null blacklist the method returns before any SQL is parsed.
            if (blackList == null || blackList.isEmpty()) {
                return;
            }
            DBSource.DBType dbType = dbSource.getDbType();
            DBSource.UserSQL userSQL = dbSource.getUserSql(entityNumber);
            if (userSQL != null) {
                String sql = userSQL.getContent();
                Set<String> tables = sqlParseTables(dbType,sql);
                // A null or empty table set lets the SQL pass. This happens for an unsupported
                // database type, an empty statement list, or a parse error raised before any table
                // was collected.
                if (tables != null && !tables.isEmpty()) {
                    for (String table : tables) {
                        String tableNamePrefix = getTableNamePrefix(table);
                        if (blackList.contains(tableNamePrefix)) {
                            // The error reads as if the table does not exist. For example, table
                            // 'T_BD_X' gives prefix 't_bd_', and the SQL is rejected if the
                            // blacklist holds 't_bd_'.
                            throw new DBExcuseException("table '" + table + "' does not exist", 0, "0");
                        }
                    }
                }
            }
        }
    }

    /**
     * sql语句解析，返回其中引用的表名
     */
    private static Set<String> sqlParseTables(DBSource.DBType dbType,String sql) {
        // The visitors fill this set as a side effect. If parsing throws partway through, the
        // exception is logged and the tables gathered so far are returned, possibly none.
        Set<String> tables = new HashSet<String>(16);
        try {
            String alibabaDruidDbType = getAlibabaDruidDbType(dbType);
            // Types with no Druid name return null, which the caller treats as a statement with no
            // tables.
            if (alibabaDruidDbType == null) {
                return null;
            }
            List<SQLStatement> sqlStatements = SQLUtils.parseStatements(sql, alibabaDruidDbType);
            if (sqlStatements == null || sqlStatements.isEmpty()) {
                return null;
            }
            for (SQLStatement sqlStatement : sqlStatements) {
                sqlStatement.accept(getSQLVisitor(dbType,tables));
            }
        } catch (Exception e) {
            LogUtil.error("dbCenter userSQL parseTables error", e);
        }
        return tables;
    }

    private static SQLASTVisitor getSQLVisitor(DBSource.DBType dbType,Set<String> tables){
        // Oracle statements get a visitor keyed to OracleSelectTableReference. Every other dialect
        // uses the generic SQLExprTableSource visitor.
        switch (dbType){
            case ORACLE:
                return new OracleSQLVisitor(tables);
            default:
                return new SQLVisitor(tables);
        }
    }

    private static class OracleSQLVisitor extends OracleASTVisitorAdapter {

        Set<String> tables;

        private OracleSQLVisitor(Set<String> tables) {
            this.tables = tables;
        }

        @Override
        public boolean visit(OracleSelectTableReference x) {
            // Only plain identifiers are collected, so a qualified name such as owner.table is not
            // added. Returning true keeps the walk going into nested subqueries.
            if (x.getExpr() instanceof SQLIdentifierExpr) {
                tables.add(((SQLIdentifierExpr) x.getExpr()).getName());
            }
            // 解析括号里面的子查询
            return true;
        }
    }

    private static class SQLVisitor extends SQLASTVisitorAdapter {

        Set<String> tables;

        private SQLVisitor(Set<String> tables) {
            this.tables = tables;
        }

        @Override
        public boolean visit(SQLExprTableSource ste) {
            // getSimpleName drops any qualifier, so schema.t_bd_x is recorded as t_bd_x and is
            // still checked against the blacklist.
            tables.add(ste.getName().getSimpleName());
            return true;
        }
    }

    /**
     * 适配阿里druid的数据库类型
     */
    private static String getAlibabaDruidDbType(DBSource.DBType dbType) {
        switch (dbType) {
            case ORACLE:
                return "oracle";
            case MYSQL:
                return "mysql";
            case SQLSERVER:
                return "sqlserver";
            case POSTGRESQL:
                return "postgresql";
            case DB2:
                return "db2";
            case HIVE:
                return "hive";
            case ODPS:
                return "odps";
            // Any other type returns null, which makes sqlParseTables return null so that user SQL
            // on that source is not checked.
            default:
                return null;
        }
    }

    /**
     * 设置叶子节点的类型，并根据黑名单过滤黑名单上的表
     */
    private void setLeafNodeTypeAndFilterBlackTable(FolderNode root) {
        List<AbstractNode> children = root.getChildren();
        if (children != null) {
            Set<String> blackList = getBlackList();
            // The loop walks backwards so that removing index i does not shift the children still
            // to be visited.
            for (int i = children.size() - 1; i >= 0; i--) {
                AbstractNode child = children.get(i);
                // Every child is cast to LeafNode and given the type 'table', whether or not a
                // blacklist exists.
                LeafNode leaf = (LeafNode) child;
                leaf.setType("table");
                if (blackList != null && blackList.size() > 0) {
                    String tableNamePrefix = getTableNamePrefix(leaf.getName());
                    if (blackList.contains(tableNamePrefix)) {
                        children.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 获取表前缀，作为黑名单的判断依据
     */
    private static String getTableNamePrefix(String tableName) {
        // The name is lower-cased first, then the lazy pattern returns the whole match, including
        // both underscores. For example, 'T_BD_MATERIAL' gives 't_bd_', so blacklist entries must
        // take this form. A name with no match, such as 'orders', yields the empty string.
        Matcher matcher = TABLE_PREFIX_PATTERN.matcher(tableName.toLowerCase());
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    protected DBSourceDelegateDomain createBizDBTableSourceDelegate(AbstractSource source) throws UnSupportDataSourceException, AppErrorDataSourceException {
        //获取DBRoute获取dbName
        ERPCloudDBCenterSource cloudDBCenterSource = (ERPCloudDBCenterSource) source;
        DBRoute dbRoute = null;
        // A non-blank app number is checked for app permission first, and any AbstractException
        // becomes an AppErrorDataSourceException naming that app.
        if (StringUtils.isNotBlank(cloudDBCenterSource.getAppNumber())) {
            try {
                AppUtil.checkAppPerm(cloudDBCenterSource.getAppNumber());
            } catch (AbstractException e) {
                throw AppErrorDataSourceException.getAppException(e, cloudDBCenterSource.getAppNumber());
            }
        }
        if (cloudDBCenterSource.getRouteKey() != null) {
            dbRoute = DBRoute.of(cloudDBCenterSource.getRouteKey());
        }
        // A non-null app number overrides the route built from the route key with the route looked
        // up for that app. If neither gives a route, UnSupportDataSourceException is thrown below.
        if (cloudDBCenterSource.getAppNumber() != null) {
            // 用appnumber查询路由
            dbRoute = BizSourceConversionStrategyImpl.getDBRouteByAppNumber(cloudDBCenterSource.getAppNumber());
        }
        if (null == dbRoute) {
            throw new UnSupportDataSourceException("table not exist");
        }
        DBSource dbSource = BizSourceConversionStrategyImpl.createDbSource(dbRoute, cloudDBCenterSource);
        // Each delegate gets its own connection factory, created from the resolved route's key.
        return new DBSourceDelegateDomain(dbSource, BizSourceConversionStrategyImpl.createConnFactory(dbRoute.getRouteKey()));
    }

    /**
     * Resolves the route in the same order as createBizDBTableSourceDelegate, but skips the
     * app-permission check. checkUserSqlContainBlackTable uses it to read the user SQL.
     */
    public DBSource getDBSource(AbstractSource source){
        ERPCloudDBCenterSource cloudDBCenterSource = (ERPCloudDBCenterSource) source;
        DBRoute dbRoute = null;
        if (cloudDBCenterSource.getRouteKey() != null) {
            dbRoute = DBRoute.of(cloudDBCenterSource.getRouteKey());
        }
        if (cloudDBCenterSource.getAppNumber() != null) {
            // 用appnumber查询路由
            dbRoute = BizSourceConversionStrategyImpl.getDBRouteByAppNumber(cloudDBCenterSource.getAppNumber());
        }
        return BizSourceConversionStrategyImpl.createDbSource(dbRoute, cloudDBCenterSource);
    }

    /**
     * Each check is handed to a newly created ERPCloudDBCenterDomain.
     */
    protected void checkPermission(UserContext context, String ownerId) throws DBCenterNoPermissionException, DBCenterOwnerNoPermissionException, IntegratedRuntimeException {
        ERPCloudDBCenterDomain erpCloudDBCenterDomain = new ERPCloudDBCenterDomain();
        erpCloudDBCenterDomain.checkDBCenterPermission(context, ownerId);
    }

    /**
     * Uses the source's owner id, which fixUserContext can set, and falls back to the requesting
     * user when that id is null or empty.
     */
    protected void checkPermission(UserContext context, AbstractSource source) throws DBCenterNoPermissionException, DBCenterOwnerNoPermissionException, IntegratedRuntimeException {
        ERPCloudDBCenterSource dbCenterSource = (ERPCloudDBCenterSource) source;
        String ownerId = dbCenterSource.getOwnerId();
        if (StringUtils.isEmpty(ownerId)) {
            ownerId = context.getUserId();
        }
        this.checkPermission(context, ownerId);
    }

    @Override
    public AbstractNode getStoredProcedures(UserContext context, AbstractSource source) throws AbstractSourceException {
        DBSourceDelegateDomain dbTableSource = createBizDBTableSourceDelegate(source);
        return dbTableSource.getStoredProcedures(context);
    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(UserContext context, AbstractSource source, String storedProcedureName) throws AbstractSourceException {
        DBSourceDelegateDomain dbTableSource = createBizDBTableSourceDelegate(source);
        return dbTableSource.getStoredProcedureParameters(context, storedProcedureName);
    }

    /**
     * A null or empty set turns off both tree filtering and SQL checking. Entries are compared
     * with getTableNamePrefix results such as 't_bd_'.
     */
    public Set<String> getBlackList() {
        // 默认无黑名单
        return null;
    }

    @Override
    public void fixUserContext(AbstractSource source, String ownerId) {
        ERPCloudDBCenterSource dbCenterSource = (ERPCloudDBCenterSource)source;
        dbCenterSource.setOwnerId(ownerId);
    }

    @Override
    public boolean execWhileExistError(Entity entity, AbstractSource source) {
        return true;
    }
}
