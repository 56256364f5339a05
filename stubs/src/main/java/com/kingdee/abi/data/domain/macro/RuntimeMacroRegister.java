// Stand-in for the host platform's runtime macro registry: holds the SQL macro executor.
package com.kingdee.abi.data.domain.macro;

public class RuntimeMacroRegister {

    public interface IMacroExecutor {
    }

    private static volatile IMacroExecutor current;

    public static void registMacroExecutor(IMacroExecutor executor) {
        current = executor;
    }
}
