// Stand-in for the host platform's box fix processor: runs the registered tree property processors.
package com.kingdee.abi.data.model.runtime.process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;

public final class FixProcesser {

    private static final List<ITreePropertyProcessor> TREE_PROPERTY_PROCESSORS = new CopyOnWriteArrayList<ITreePropertyProcessor>();

    private FixProcesser() {
    }

    public static void registTreePropertyProcessor(ITreePropertyProcessor processor) {
        TREE_PROPERTY_PROCESSORS.add(processor);
    }

    public static void fixEntityForPreview(UserContext userContext, AbstractEntity entity, AbstractSource source, List<AbstractEntity> allEntities) {
        for (ITreePropertyProcessor processor : TREE_PROPERTY_PROCESSORS) {
            processor.fixTreeProperty(BoxFixScene.preview, entity);
        }
    }

    public static void fixEntityForExtract(UserContext userContext, AbstractEntity entity, AbstractSource source, List<AbstractEntity> allEntities) {
        for (ITreePropertyProcessor processor : TREE_PROPERTY_PROCESSORS) {
            processor.fixTreeProperty(BoxFixScene.extract, entity);
        }
    }
}
