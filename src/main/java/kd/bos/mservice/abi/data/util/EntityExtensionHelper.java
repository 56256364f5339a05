/*
 * Reads the ErpCloudEntityExtension held by the extension provider of a runtime entity's original
 * entity.
 */
package kd.bos.mservice.abi.data.util;

import com.kingdee.abi.data.model.designtime.IEntityExtensionProvider;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;

import kd.bos.mservice.abi.data.model.ErpCloudEntityExtension;

/**
 * 取业务实体的扩展信息（由 DesignObjectBuilder 设置在实体上）
 */
public class EntityExtensionHelper {

    /**
     * 实体没有扩展信息时返回空的扩展信息
     */
    public static ErpCloudEntityExtension getExtension(RuntimeEntity runtimeEntity) {
        IEntityExtensionProvider<?> provider = runtimeEntity.getOrinalEntity().getExtensionProvider();
        Object extension = provider == null ? null : provider.getExtendObject();
        // Any other object, or no provider, yields a fresh empty extension, so callers never get
        // null; changes made to that fresh object are not kept on the entity.
        return extension instanceof ErpCloudEntityExtension ? (ErpCloudEntityExtension) extension : new ErpCloudEntityExtension();
    }
}
