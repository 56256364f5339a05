/*
 * Lets an implementation of the older post-processor interface be called through the newer one.
 * process converts the incoming row map to the older FieldData type, passes it to the wrapped
 * object, and converts each returned row back into the newer type. The registration entry builds
 * these wrappers from older implementations it finds.
 */
package kd.bos.mservice.abi.extension.legacy;

import com.kingdee.abi.api.customtable.converter.FieldDataConverter;
import com.kingdee.abi.api.customtable.interfaces.IQingEntityDataPostProcessor;
import com.kingdee.abi.api.customtable.model.FieldData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 旧接口 {@code IQingEntityDataPostProcessor} 的适配器。
 * 将旧接口实现包装成新接口返回给调用方，
 * 调用 process() 时在新旧 FieldData 类型之间转换，并委托给旧实现执行。
 */
public class LegacyEntityDataPostProcessorAdapter implements IQingEntityDataPostProcessor {

    /**
     * The wrapped older implementation that does the actual processing; set once in the
     * constructor.
     */
    private final com.kingdee.bos.qing.api.customtable.interfaces.IQingEntityDataPostProcessor delegate;

    public LegacyEntityDataPostProcessorAdapter(com.kingdee.bos.qing.api.customtable.interfaces.IQingEntityDataPostProcessor delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<Map<String, FieldData>> process(Map<String, FieldData> rowFieldData) {
        // 新 -> 旧
        Map<String, com.kingdee.bos.qing.api.customtable.model.FieldData> legacyInput =
                FieldDataConverter.toLegacyFieldDataMap(rowFieldData);
        // 委托旧实现执行
        List<Map<String, com.kingdee.bos.qing.api.customtable.model.FieldData>> legacyResult =
                delegate.process(legacyInput);
        // 旧 -> 新
        List<Map<String, FieldData>> result = new ArrayList<>();
        // A null result from the wrapped implementation becomes an empty list, so process never
        // returns null, and rows keep their returned order.
        if (legacyResult != null) {
            for (Map<String, com.kingdee.bos.qing.api.customtable.model.FieldData> row : legacyResult) {
                result.add(FieldDataConverter.toNewFieldDataMap(row));
            }
        }
        return result;
    }
}
