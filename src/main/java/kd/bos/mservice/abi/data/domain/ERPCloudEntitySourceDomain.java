/*
 * Exposes the platform's business entities as a data source. A SQL query over enabled clouds and
 * apps builds the cloud, app and bill tree, and the bill number at the end of a node path loads
 * its QingMeta. At run time, queryDataSet selects the ORM-supported top-level fields under the
 * pushed-down QFilter. processRows then turns every row into an Object[] in selected-property
 * order. Preview, iteration, counting and extraction all reuse these steps. regist must run first
 * so that the factory maps both source types to their domain classes.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.api.customtable.model.ComplexFieldData;
import com.kingdee.abi.api.customtable.model.FieldData;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.data.domain.source.IDataSourceIterator;
import com.kingdee.abi.data.domain.source.bizmeta.AbstractBizMetaSourceDomain;
import com.kingdee.abi.data.domain.source.bizmeta.BizMetaSourceDomainFactory;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.SubjectDataModelingException;
import com.kingdee.abi.data.exception.db.DBExcuseException;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.runtime.IRuntimeFilter;
import com.kingdee.abi.data.model.runtime.ProgressProcessor;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeFilterUtil;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.runtime.process.FixProcesser;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.FolderNode;
import com.kingdee.abi.data.model.vo.LeafNode;
import com.kingdee.abi.data.model.vo.PreviewDataModel;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;
import com.kingdee.abi.filesystem.manager.api.IFile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexField;
import kd.bos.entity.qing.QingMeta;
import kd.bos.mservice.abi.data.domain.dataset.COSMICEntityDataSet;
import kd.bos.mservice.abi.data.domain.dataset.COSMICQingDataSetHandler;
import kd.bos.mservice.abi.data.domain.fixprocessor.FixTreePropertyRuntimeProcess;
import kd.bos.mservice.abi.data.domain.mdd.ERPCloudMDDSourceDomain;
import kd.bos.mservice.abi.data.exception.ERPEntityParseException;
import kd.bos.mservice.abi.data.exception.EntityNotExistException;
import kd.bos.mservice.abi.data.model.BizRuntimeEntity;
import kd.bos.mservice.abi.data.model.ERPCloudEntityAssociateName;
import kd.bos.mservice.abi.data.model.ERPCloudEntitySource;
import kd.bos.mservice.abi.data.model.ERPMDDSource;
import kd.bos.mservice.abi.data.model.IERPCloudEntityFilter;
import kd.bos.mservice.abi.extension.impl.dataprocess.EntityExtractDataProcessor;
import kd.bos.mservice.abi.extension.impl.dataprocess.EntityPreviewDataProcessor;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.query.QFilter;

/**
 * 业务实体（单据/表单）数据源领域：云 -> 应用 -> 单据的可用实体、设计时对象、预览、计数、迭代和抽取。
 * 实体节点路径为 云id/应用id/单据编码；设计时对象的各实体（单据及其分录）的关联名为节点路径加实体标识的JSON。
 * 行数据由ORM查询得到的数据集经行数据处理器（枚举、弹性域等）和实体的后处理插件处理。
 */
public class ERPCloudEntitySourceDomain extends AbstractBizMetaSourceDomain {

    /**
     * Node paths look like c1/a1/bill1, and the bill number is the text after the last separator.
     */
    private static final String PATH_SEPARATOR = "/";

    /**
     * 启动时注册：数据源领域（业务实体、多维）、树属性的抽取修正
     */
    public static void regist() {
        BizMetaSourceDomainFactory.regist(ERPCloudEntitySource.BIZ_META_TYPE, ERPCloudEntitySourceDomain.class);
        BizMetaSourceDomainFactory.regist(ERPMDDSource.BIZ_META_TYPE, ERPCloudMDDSourceDomain.class);
        FixProcesser.registTreePropertyProcessor(new FixTreePropertyRuntimeProcess());
    }

    @Override
    public AbstractNode getUsableEntities(UserContext context, AbstractSource source) throws AbstractSourceException {
        // The root uses the source name as both its id and its label.
        FolderNode root = new FolderNode(source.getName(), source.getName());
        // Lookups of folders already created, so each cloud and app appears once however many
        // bills it holds; children keep the SQL row order.
        Map<String, FolderNode> clouds = new LinkedHashMap<>();
        Map<String, FolderNode> apps = new LinkedHashMap<>();
        // Indexes follow the column order of queryEntities.
        for (String[] row : queryEntities()) {
            FolderNode cloud = clouds.get(row[0]);
            if (cloud == null) {
                cloud = new FolderNode(row[0], row[1]);
                clouds.put(row[0], cloud);
                root.getChildren().add(cloud);
            }
            // App keys include the cloud id, so cloud c1 and app a1 give c1/a1, and the same app
            // id under two clouds makes two folders.
            String appPath = row[0] + PATH_SEPARATOR + row[2];
            FolderNode app = apps.get(appPath);
            if (app == null) {
                app = new FolderNode(appPath, row[3]);
                apps.put(appPath, app);
                cloud.getChildren().add(app);
            }
            // The leaf id is the full path, such as c1/a1/bill1, which later arrives as
            // entityNumber.
            LeafNode bill = new LeafNode(appPath + PATH_SEPARATOR + row[4], row[5]);
            bill.setType("entity");
            app.getChildren().add(bill);
        }
        return root;
    }

    /**
     * entityNumber 为节点路径（云id/应用id/单据编码）；弹性域字段的各辅助属性展开为其子属性
     */
    @Override
    public DesigntimeDataObject getDesigntimeDataObject(UserContext context, AbstractSource source, String entityNumber)
            throws AbstractSourceException {
        // Takes the text after the last separator, so c1/a1/bill1 gives bill1. A path without a
        // separator is used whole, since lastIndexOf returns -1 and the substring starts at 0.
        String billNumber = entityNumber.substring(entityNumber.lastIndexOf(PATH_SEPARATOR) + 1);
        QingMeta qingMeta = EntityTypeUtil.getInstance().getQingMeta(billNumber);
        if (qingMeta == null) {
            throw new EntityNotExistException(billNumber);
        }
        FlexFieldDomain flexFieldDomain = new FlexFieldDomain();
        // The flex properties are stored on each field before the builder runs, so they are
        // present when it reads qingMeta.
        for (Field field : qingMeta.getColumns()) {
            if (field instanceof FlexField) {
                List<Property> flexRefProps = new ArrayList<>();
                for (Field childField : ((FlexField) field).getInnerFields()) {
                    flexRefProps.addAll(flexFieldDomain.convertFlexPropToQingProp(field.getKey(), childField, true));
                }
                field.addCustomInfo("flexRefProps", flexRefProps);
            }
        }
        return new DesignObjectBuilder().buildDesigntimeDataObject(qingMeta, source, entityNumber, billNumber);
    }

    @Override
    public RuntimeEntity newRuntimeEntity(AbstractEntity entity, List<IRuntimeFilter> filters, Map<String, Object> parameters,
                                          AbstractSource source, UserContext userContext, String ownerId) {
        // The owner falls back to the current user's id when ownerId is null, and to null when
        // there is no user context either.
        return new BizRuntimeEntity(entity, source, ownerId != null ? ownerId : (userContext == null ? null : userContext.getUserId()), null);
    }

    /**
     * 过滤由可下推为 QFilter 的比较、与/或过滤构成
     */
    @Override
    public RuntimeFilterUtil.Prediction initRuntimeFilter(RuntimeEntity runtimeEntity) {
        RuntimeFilterUtil.Prediction prediction = new RuntimeFilterUtil.Prediction();
        // Tells the entity which classes build compare and logical filters; queryDataSet later
        // reads the pushdown filter built from them.
        runtimeEntity.initFilter(ERPCloudEntityCompareFilter.class, ERPCloudEntityLogicFilter.class, prediction);
        return prediction;
    }

    @Override
    public PreviewDataModel getPreviewData(UserContext context, RuntimeEntity entity, int rows) throws AbstractSourceException {
        // All rows are read first, and then the first rows entries are kept. For example, 250 rows
        // with rows=100 give subList(0,100), while 40 rows are returned whole.
        List<Object[]> data = queryRows(entity, new EntityPreviewDataProcessor());
        List<String> columns = new ArrayList<>();
        // Column order matches the value order in each row array.
        for (RuntimeProperty property : entity.getSelectedPriProperties()) {
            columns.add(property.getName());
        }
        return new PreviewDataModel(columns, data.size() > rows ? data.subList(0, rows) : data);
    }

    @Override
    public IDataSourceIterator createDataSourceIterator(UserContext context, RuntimeEntity entity) throws AbstractSourceException {
        final List<RuntimeProperty> properties = entity.getSelectedPriProperties();
        // Every row is loaded when the iterator is created, so the iterator only walks an
        // in-memory list.
        final Iterator<Object[]> rows = queryRows(entity, new EntityExtractDataProcessor()).iterator();
        return new IDataSourceIterator() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public Map<String, Object> next() {
                Object[] row = rows.next();
                Map<String, Object> rowData = new LinkedHashMap<>();
                for (int i = 0; i < properties.size(); i++) {
                    // Positional: row[i] belongs to the i-th selected property, the same order
                    // processRows used.
                    rowData.put(properties.get(i).getName(), row[i]);
                }
                return rowData;
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public long getDataCount(UserContext context, RuntimeEntity entity) {
        // Counts by walking every row; pushed-down filters apply because queryDataSet adds them.
        DataSet dataSet = queryDataSet(entity);
        long count = 0;
        while (dataSet.hasNext()) {
            dataSet.next();
            count++;
        }
        return count;
    }

    /**
     * 抽取：行数据经抽取处理器处理后写出；写出结束前由 DataSourceCloseListener 按弹性域重写元数据。返回后处理插件的警告信息
     */
    @Override
    public String extractData(UserContext context, IDataSourceWriter writer, RuntimeEntity runtimeEntity, ProgressProcessor progressProcessor)
            throws DataSourcePersistenceException, InterruptedException {
        List<Object[]> data = new ArrayList<>();
        // Rows are collected first with interrupt checks on, so an interruption throws before
        // anything is written.
        String warningMsg = processRows(runtimeEntity, new EntityExtractDataProcessor(), true, data);
        // Registered before finishWriteData, so the listener is in place when the writer closes.
        writer.addCloseListener(new DataSourceCloseListener(runtimeEntity));
        for (Object[] row : data) {
            writer.writeData(row);
        }
        writer.finishWriteData();
        return warningMsg;
    }

    /**
     * 读取已抽取的实体时，补充弹性域展开的子属性
     */
    @Override
    public AbstractSingleDataSourceVisitor createEntityDataSourceVisitor(Entity entity, DSMetaEntity metaEntity,
                                                                        AbstractSingleDataSourceVisitor dataSourceVisitor) {
        // Wraps the given visitor so that reads of an extracted entity also see the flex-field
        // child properties.
        return new ERPCloudEntitySourceVisitor(entity, metaEntity, dataSourceVisitor);
    }

    /**
     * 扫描所有可用实体的结构和预览，把失败的实体写入 Excel 报告
     */
    public void scanEntities(UserContext context, AbstractSource source, IFile exportFile)
            throws SubjectDataModelingException, AbstractIntegratedException {
        // Passes this domain itself to the scan, which uses it for structure and preview.
        new EntityScanDomain(this, context, source).scanEntities(exportFile);
    }

    /**
     * 云id、云名称、应用id、应用名称、单据编码、单据名称
     */
    private List<String[]> queryEntities() throws AbstractSourceException {
        try {
            // The inner joins drop entities whose app or cloud is missing. Both enable flags must
            // equal "1", and the ordering keeps each cloud's and each app's rows together.
            return DBExecutorImpl.getInstance().query(
                    "SELECT C.FID, C.FNAME, A.FID, A.FNAME, E.FNUMBER, E.FNAME FROM T_META_ENTITYDESIGN E "
                            + "JOIN T_META_BIZAPP A ON A.FID = E.FBIZAPPID JOIN T_META_BIZCLOUD C ON C.FID = A.FBIZCLOUDID "
                            + "WHERE A.FENABLE = ? AND C.FENABLE = ? ORDER BY C.FID, A.FID, E.FNUMBER",
                    new Object[]{"1", "1"}, rs -> {
                        List<String[]> list = new ArrayList<>();
                        while (rs.next()) {
                            list.add(new String[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
                                    rs.getString(5), rs.getString(6)});
                        }
                        return list;
                    });
        } catch (SQLException e) {
            // SQL errors are rethrown as DBExcuseException, keeping the message, error code and
            // SQL state.
            throw new DBExcuseException(e.getMessage(), e.getErrorCode(), e.getSQLState());
        }
    }

    private List<Object[]> queryRows(RuntimeEntity entity, IQingTableRowDataProcessor processor) throws AbstractSourceException {
        List<Object[]> rows = new ArrayList<>();
        try {
            // Interrupt checks are off here, but the catch below still handles an
            // InterruptedException.
            processRows(entity, processor, false, rows);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up can still see it.
            Thread.currentThread().interrupt();
            throw new ERPEntityParseException("query of " + entity.getAssociateName() + " interrupted", e);
        }
        return rows;
    }

    /**
     * 处理实体的数据集，每行按选中属性的顺序加入 rows（弹性域等复合字段的子字段按其属性名取值），返回后处理插件的警告信息
     */
    private String processRows(RuntimeEntity entity, IQingTableRowDataProcessor processor, boolean needCheckInterrupt,
                               final List<Object[]> rows) throws InterruptedException {
        final List<RuntimeProperty> properties = entity.getSelectedPriProperties();
        COSMICQingDataSetHandler handler = new COSMICQingDataSetHandler(processor, rowData -> {
            Map<String, Object> values = new HashMap<>();
            // Two passes: top-level values first, then children of complex fields. A child whose
            // name equals a top-level name overwrites that value.
            for (FieldData fieldData : rowData.values()) {
                values.put(fieldData.getQingFieldName(), fieldData.getData());
            }
            for (FieldData fieldData : rowData.values()) {
                if (fieldData instanceof ComplexFieldData) {
                    for (FieldData child : ((ComplexFieldData) fieldData).getChildren()) {
                        values.put(child.getQingFieldName(), child.getData());
                    }
                }
            }
            // Properties with no matching field name get null, so selected [a, b] with values
            // {a=1} give [1, null].
            Object[] row = new Object[properties.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = values.get(properties.get(i).getName());
            }
            rows.add(row);
        }, needCheckInterrupt);
        try {
            handler.processDataSet(entity, new COSMICEntityDataSet(queryDataSet(entity)));
        } catch (InterruptedException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("process rows of " + entity.getAssociateName() + " failed", e);
        }
        // Read after processing, once the post-processing plugins have run over all rows.
        return handler.getWarningMsg();
    }

    /**
     * 实体（单据或其分录）的ORM字段，按关联名从单据查询，带上下推的过滤
     */
    private DataSet queryDataSet(RuntimeEntity entity) {
        // Keeps property order and drops duplicate associate names.
        Set<String> selectFields = new LinkedHashSet<>();
        for (RuntimeProperty property : entity.getAllProperties()) {
            Object metaField = property.getMetaField();
            // Only top-level properties whose meta field supports the ORM are selected; child
            // properties get their values through their parent field.
            if (property.getParentProp() == null && metaField instanceof Field && ((Field) metaField).isSupportOrm()) {
                selectFields.add(property.getAssociateName());
            }
        }
        // Decodes the JSON associate name to get the entity number that the ORM query runs
        // against.
        String billNumber = ERPCloudEntityAssociateName.decodeFormJson(entity.getAssociateName()).getEntityNumber();
        // Runs on every query, so the pushdown filter is rebuilt from the entity's current
        // filters.
        initRuntimeFilter(entity);
        IERPCloudEntityFilter filter = (IERPCloudEntityFilter) entity.getPushdownableFilter();
        // Fields are joined with commas, such as "fnumber,fname"; a null filter array means the
        // query has no filter.
        return new ORMImpl().queryDataSet(billNumber, String.join(",", selectFields), filter == null ? null : new QFilter[]{filter.getFilter()});
    }
}
