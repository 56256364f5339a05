/*
 * Registers, at most once per successful init call sequence, the factory that wraps an
 * implementation of the older post-processor interface so it can be used where the newer interface
 * is expected.
 */
package kd.bos.mservice.abi.extension.legacy;

import com.kingdee.abi.api.customtable.interfaces.IQingEntityDataPostProcessor;
import com.kingdee.abi.common.extension.legacy.LegacyInterfaceRegistry;

/**
 * 旧接口适配器注册入口。
 */
public final class LegacyAdapterRegistration {

    /**
     * Read and written only inside the synchronized init, so two threads cannot both register the
     * mapping.
     */
    private static volatile boolean initialized = false;

    private LegacyAdapterRegistration() {
        // 禁止实例化
    }

    /**
     * 注册所有旧接口适配器到适配器注册表。
     * 线程安全，只执行一次。
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }

        // 注册新接口与旧接口的对应关系，适配器为：把旧实现强转为旧接口再包装成新接口
        LegacyInterfaceRegistry.register(
                IQingEntityDataPostProcessor.class,
                com.kingdee.bos.qing.api.customtable.interfaces.IQingEntityDataPostProcessor.class,
                (legacyImpl) -> new LegacyEntityDataPostProcessorAdapter(
                        (com.kingdee.bos.qing.api.customtable.interfaces.IQingEntityDataPostProcessor) legacyImpl));

        // Set only after register returns, so if register throws, a later init call tries again.
        initialized = true;
    }
}
