/*
 * Hands out one ErpCloudEntityExtension through IEntityExtensionProvider; getExtendObject returns
 * exactly the instance given to the constructor, null included.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.data.model.designtime.IEntityExtensionProvider;

public class ErpEntityExtensionProvider implements IEntityExtensionProvider<ErpCloudEntityExtension> {

    private ErpCloudEntityExtension extention;

    public ErpEntityExtensionProvider(ErpCloudEntityExtension extention) {
        this.extention = extention;
    }

    @Override
    public ErpCloudEntityExtension getExtendObject() {
        return extention;
    }
}
