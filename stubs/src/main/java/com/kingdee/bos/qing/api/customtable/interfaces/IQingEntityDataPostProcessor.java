// Stand-in for the host platform's legacy entity data post-processor interface.
package com.kingdee.bos.qing.api.customtable.interfaces;

import java.util.List;
import java.util.Map;

import com.kingdee.bos.qing.api.customtable.model.FieldData;

public interface IQingEntityDataPostProcessor {

    List<Map<String, FieldData>> process(Map<String, FieldData> rowFieldData);
}
