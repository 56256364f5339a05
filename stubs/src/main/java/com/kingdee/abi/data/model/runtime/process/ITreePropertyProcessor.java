// Stand-in for the host platform's tree property processor.
package com.kingdee.abi.data.model.runtime.process;

import com.kingdee.abi.data.model.designtime.AbstractEntity;

public interface ITreePropertyProcessor {

    void fixTreeProperty(BoxFixScene fixScene, AbstractEntity dmEntity);
}
