package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.domain.source.IDataSourceIterator;
import com.kingdee.abi.data.domain.source.bizmeta.AbstractBizMetaSourceDomain;
import com.kingdee.abi.data.domain.source.bizmeta.BizMetaSourceDomainFactory;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.db.DBExcuseException;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.runtime.IRuntimeFilter;
import com.kingdee.abi.data.model.runtime.ProgressProcessor;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.runtime.process.FixProcesser;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.FolderNode;
import com.kingdee.abi.data.model.vo.LeafNode;
import com.kingdee.abi.data.model.vo.PreviewDataModel;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.abi.data.domain.fixprocessor.FixTreePropertyRuntimeProcess;
import kd.bos.mservice.abi.data.domain.mdd.ERPCloudMDDSourceDomain;
import kd.bos.mservice.abi.data.model.BizRuntimeEntity;
import kd.bos.mservice.abi.data.model.ERPCloudEntityAssociateName;
import kd.bos.mservice.abi.data.model.ERPCloudEntitySource;
import kd.bos.mservice.abi.data.model.ERPMDDSource;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.orm.impl.ORMImpl;

/**
 * 业务实体（单据/表单）数据源领域：云 -> 应用 -> 单据的可用实体、设计时对象、预览、计数、迭代和抽取。
 * 实体节点路径为 云id/应用id/单据编码。
 */
public class ERPCloudEntitySourceDomain extends AbstractBizMetaSourceDomain {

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
        FolderNode root = new FolderNode(source.getName(), source.getName());
        Map<String, FolderNode> clouds = new LinkedHashMap<>();
        Map<String, FolderNode> apps = new LinkedHashMap<>();
        for (String[] row : queryEntities()) {
            FolderNode cloud = clouds.get(row[0]);
            if (cloud == null) {
                cloud = new FolderNode(row[0], row[1]);
                clouds.put(row[0], cloud);
                root.getChildren().add(cloud);
            }
            String appPath = row[0] + PATH_SEPARATOR + row[2];
            FolderNode app = apps.get(appPath);
            if (app == null) {
                app = new FolderNode(appPath, row[3]);
                apps.put(appPath, app);
                cloud.getChildren().add(app);
            }
            LeafNode bill = new LeafNode(appPath + PATH_SEPARATOR + row[4], row[5]);
            bill.setType("entity");
            app.getChildren().add(bill);
        }
        return root;
    }

    /**
     * entityNumber 为节点路径（云id/应用id/单据编码）
     */
    @Override
    public DesigntimeDataObject getDesigntimeDataObject(UserContext context, AbstractSource source, String entityNumber) {
        // 元数据（QingMeta）的获取属于后续实现，暂按无元数据构造
        return new DesignObjectBuilder().buildDesigntimeDataObject(null, source, entityNumber, entityNumber);
    }

    @Override
    public RuntimeEntity newRuntimeEntity(AbstractEntity entity, List<IRuntimeFilter> filters, Map<String, Object> parameters,
                                          AbstractSource source, UserContext userContext, String ownerId) {
        return new BizRuntimeEntity(entity, source, ownerId != null ? ownerId : (userContext == null ? null : userContext.getUserId()), null);
    }

    @Override
    public PreviewDataModel getPreviewData(UserContext context, RuntimeEntity entity, int rows) {
        List<String> columns = new ArrayList<>(entity.getSelectedPriAssociatePropertyMap().keySet());
        List<Object[]> data = queryRows(entity, columns);
        return new PreviewDataModel(columns, data.size() > rows ? data.subList(0, rows) : data);
    }

    @Override
    public IDataSourceIterator createDataSourceIterator(UserContext context, RuntimeEntity entity) {
        final List<RuntimeProperty> properties = entity.getSelectedPriProperties();
        final Iterator<Object[]> rows = queryRows(entity, new ArrayList<>(entity.getSelectedPriAssociatePropertyMap().keySet())).iterator();
        return new IDataSourceIterator() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public Map<String, Object> next() {
                Object[] row = rows.next();
                Map<String, Object> data = new LinkedHashMap<>();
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

    @Override
    public long getDataCount(UserContext context, RuntimeEntity entity) {
        return new ORMImpl().query(entityNumberOf(entity), "id", null).size();
    }

    @Override
    public String extractData(UserContext context, IDataSourceWriter writer, RuntimeEntity runtimeEntity, ProgressProcessor progressProcessor)
            throws DataSourcePersistenceException, InterruptedException {
        for (Object[] row : queryRows(runtimeEntity, new ArrayList<>(runtimeEntity.getSelectedPriAssociatePropertyMap().keySet()))) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            writer.writeData(row);
        }
        writer.finishWriteData();
        return null;
    }

    /**
     * 云id、云名称、应用id、应用名称、单据编码、单据名称
     */
    private List<String[]> queryEntities() throws AbstractSourceException {
        try {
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
            throw new DBExcuseException(e.getMessage(), e.getErrorCode(), e.getSQLState());
        }
    }

    private List<Object[]> queryRows(RuntimeEntity entity, List<String> columns) {
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject object : new ORMImpl().query(entityNumberOf(entity), "*", null)) {
            Object[] row = new Object[columns.size()];
            for (int i = 0; i < columns.size(); i++) {
                row[i] = object.get(columns.get(i));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * 关联名为 JSON（由元数据构造的实体）时取其单据编码，否则关联名即节点路径
     */
    private String entityNumberOf(RuntimeEntity entity) {
        String associateName = entity.getAssociateName();
        if (associateName != null && associateName.startsWith("{")) {
            return ERPCloudEntityAssociateName.decodeFormJson(associateName).getEntityNumber();
        }
        String[] parts = associateName == null ? new String[0] : associateName.split(PATH_SEPARATOR);
        return parts.length == 0 ? associateName : parts[parts.length - 1];
    }
}
