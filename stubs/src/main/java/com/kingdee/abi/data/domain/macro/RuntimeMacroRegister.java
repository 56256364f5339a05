// Stand-in for the host platform's runtime macro registry: holds the SQL macro executor.
package com.kingdee.abi.data.domain.macro;

public class RuntimeMacroRegister {

    private static volatile Object current;

    public static void registMacroExecutor(Object executor) {
        current = executor;
    }
}
