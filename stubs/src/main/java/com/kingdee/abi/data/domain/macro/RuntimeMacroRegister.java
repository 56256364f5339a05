// Stand-in for the host platform's registration point of the runtime SQL macro executor.
package com.kingdee.abi.data.domain.macro;

public final class RuntimeMacroRegister {

    public interface IMacroExecutor {
    }

    private static volatile IMacroExecutor macroExecutor;

    private RuntimeMacroRegister() {
    }

    public static void registMacroExecutor(IMacroExecutor executor) {
        macroExecutor = executor;
    }
}
