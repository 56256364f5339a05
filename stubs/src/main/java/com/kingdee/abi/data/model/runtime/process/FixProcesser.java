// Stand-in for the host platform's box fix processor: runs the registered tree property processors (one per class).
package com.kingdee.abi.data.model.runtime.process;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;

public final class FixProcesser {

    private static final Map<Class<?>, ITreePropertyProcessor> TREE_PROPERTY_PROCESSORS = new ConcurrentHashMap<Class<?>, ITreePropertyProcessor>();

    private FixProcesser() {
    }

    public static void registTreePropertyProcessor(ITreePropertyProcessor processor) {
        TREE_PROPERTY_PROCESSORS.put(processor.getClass(), processor);
    }

    public static void fixEntityForPreview(UserContext userContext, AbstractEntity entity, AbstractSource source, List<AbstractEntity> allEntities) {
        for (ITreePropertyProcessor processor : TREE_PROPERTY_PROCESSORS.values()) {
            processor.fixTreeProperty(BoxFixScene.preview, entity);
        }
    }

    public static void fixEntityForExtract(UserContext userContext, AbstractEntity entity, AbstractSource source, List<AbstractEntity> allEntities) {
        for (ITreePropertyProcessor processor : TREE_PROPERTY_PROCESSORS.values()) {
            processor.fixTreeProperty(BoxFixScene.extract, entity);
        }
    }
}
