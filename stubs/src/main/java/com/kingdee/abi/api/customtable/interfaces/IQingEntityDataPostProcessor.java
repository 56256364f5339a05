// Stand-in for the host platform's entity data post-processor extension interface.
package com.kingdee.abi.api.customtable.interfaces;

import java.util.List;
import java.util.Map;

import com.kingdee.abi.api.customtable.model.FieldData;

public interface IQingEntityDataPostProcessor {

    List<Map<String, FieldData>> process(Map<String, FieldData> rowFieldData);
}
