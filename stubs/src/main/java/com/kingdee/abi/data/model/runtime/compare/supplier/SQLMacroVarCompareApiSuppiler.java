// Stand-in for the host platform's registration point of the SQL macro variable comparator.
package com.kingdee.abi.data.model.runtime.compare.supplier;

public final class SQLMacroVarCompareApiSuppiler {

    public interface IMacroVarComparator {
    }

    private static volatile IMacroVarComparator comparator;

    private SQLMacroVarCompareApiSuppiler() {
    }

    public static void registMacroVarComparator(IMacroVarComparator macroVarComparator) {
        comparator = macroVarComparator;
    }
}
