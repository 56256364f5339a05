/*
 * Replaces administrative-division IDs in row fields with readable country and full-path names.
 * prepareParamDatas picks the flagged columns, taken from runtime entity properties in the subject
 * scene or qing meta columns in the embedded scene, and creates a bounded access-ordered cache.
 * processRow rewrites each flagged field, resolving IDs from the cache or an ORM cache load of
 * bd_admindivision. After dispose, rows still convert, but results are no longer cached.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.QingTableRowDataProcessorAdapter;
import com.kingdee.abi.api.customtable.model.FieldData;
import com.kingdee.abi.api.customtable.model.Scene;
import com.kingdee.abi.api.customtable.model.TableRowObject;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.MapUtils;
import com.kingdee.abi.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingMeta;
import kd.bos.mservice.abi.extension.common.ProcessorParamName;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 行政区划字段行数据处理器, 将行政区划编码转化为名称
 */
public class AdminDivisionFieldDataProcessor extends QingTableRowDataProcessorAdapter {

    /**
     * Keyed by field key or associate name; only the keys are used, since every value put is true.
     */
    private Map<String, Boolean> adminDivisionFieldMap;
    private Map<String, String> adminDivisionCacheMap;

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        Scene processScene = (Scene) params.get(ProcessorParamName.PROCESS_SCENE);
        // A null scene makes this switch throw NullPointerException. Any other scene leaves the
        // field map as it was, null on first use, and then processRow does nothing.
        switch (processScene) {
            case SUBJECT:
                initAdminDivisionFieldMap((RuntimeEntity) params.get(ProcessorParamName.RUNTIME_ENTITY));
                break;
            case EMBBEDED:
                initAdminDivisionFieldMap((QingMeta) params.get(ProcessorParamName.QING_META));
                break;
            default:
                break;
        }
        // 初始化行政区划缓存map，并设置最大缓存空间
        this.adminDivisionCacheMap = new LinkedHashMap<String, String>(2048, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                return size() >= 2048;
            }
        };
    }

    private void initAdminDivisionFieldMap(RuntimeEntity runtimeEntity) {
        // A null runtime entity leaves the field map untouched.
        if (null != runtimeEntity) {
            List<RuntimeProperty> allProperties = runtimeEntity.getAllProperties();

            this.adminDivisionFieldMap = new HashMap<>();
            for (RuntimeProperty runtimeProperty : allProperties) {
                Property property = runtimeProperty.getProperty();
                if (property != null) {
                    Boolean isAdminDivision = property.getExtensionValue("isAdminDivision", Boolean.class);
                    if (null != isAdminDivision && isAdminDivision) {
                        // Stored under the associate name, which is the key processRow passes to
                        // getFieldData.
                        this.adminDivisionFieldMap.put(property.getAssociateName(), true);
                    }
                }
            }
        }
    }

    private void initAdminDivisionFieldMap(QingMeta qingMeta) {
        // Unlike the runtime-entity variant, this always replaces the map. Any non-null
        // admin_division_field custom info marks a column.
        this.adminDivisionFieldMap = new HashMap<>();
        List<Field> fields = qingMeta.getColumns();
        for (Field field : fields) {
            if (field.getCustomInfo("admin_division_field") != null) {
                this.adminDivisionFieldMap.put(field.getKey(), true);
            }
        }
    }

    @Override
    public void processRow(TableRowObject row) {
        if (MapUtils.isNotEmpty(adminDivisionFieldMap)) {
            for (Map.Entry<String, Boolean> entry : adminDivisionFieldMap.entrySet()) {
                FieldData fieldData = row.getFieldData(entry.getKey());
                // Missing fields and null raw values are left unchanged; other raw values are
                // converted through String.valueOf.
                if (null != fieldData && null != fieldData.getRawValue()) {
                    String adminDivisionName = adminDivisionNumberToName(String.valueOf(fieldData.getRawValue()));
                    fieldData.changeData(adminDivisionName);
                }
            }
        }
    }

    /**
     * 行政区划编码转码
     */
    private String adminDivisionNumberToName(String adminId) {
        String result = adminId;
        // Only strings that NumberUtils.isNumber accepts are looked up; others, such as a plain
        // name, are returned unchanged. A decimal like "1.5" passes this check but fails
        // Long.valueOf below, which logs the error and yields an empty string that is cached and
        // written.
        if (null != adminId && NumberUtils.isNumber(adminId)) {
            if (MapUtils.isNotEmpty(adminDivisionCacheMap) && adminDivisionCacheMap.containsKey(adminId)) {
                return adminDivisionCacheMap.get(adminId);
            } else {
                // Misses are cached as well, including empty results, so a failed ID is not
                // queried again while its entry remains cached.
                result = getAdminDivisionFullName(adminId);

                if (adminDivisionCacheMap != null) {
                    adminDivisionCacheMap.put(adminId, result);
                }
            }
        }
        return result;
    }

    private String getAdminDivisionFullName(String adminId) {
        return getAdminDivisionInfo(adminId);
    }

    private String getAdminDivisionInfo(String adminId) {
        StringBuilder result = new StringBuilder();
        try {
            DynamicObjectType type = EntityMetadataCache.getDataEntityType("bd_admindivision");
            final Long pk = Long.valueOf(adminId);
            // Loads the single key; the returned map is keyed by the same Long, which the get
            // below relies on.
            Map<Object, DynamicObject> dynamicObjectMap = ORMUtil.loadFromCache(new Object[]{pk}, type, true);
            DynamicObject adminDivisionInfo = dynamicObjectMap.get(pk);
            if (adminDivisionInfo != null) {
                // 国家前缀
                String countryName = adminDivisionInfo.getString("country.name");
                if (StringUtils.isNotBlank(countryName)) {
                    result.append(countryName);
                }
                String fullName = adminDivisionInfo.getString("fullname");
                if (StringUtils.isNotBlank(fullName)) {
                    result.append('/').append(fullName.replaceAll("_", "/"));
                }
            }
        } catch (Exception e) {
            // On any failure, whatever was appended so far is returned, usually an empty string.
            LogUtil.error("查询行政区划信息有误", e);
        }
        return result.toString();
    }

    @Override
    public void dispose() {
        if (null != this.adminDivisionCacheMap) {
            this.adminDivisionCacheMap.clear();
            this.adminDivisionCacheMap = null;
        }
    }
}
