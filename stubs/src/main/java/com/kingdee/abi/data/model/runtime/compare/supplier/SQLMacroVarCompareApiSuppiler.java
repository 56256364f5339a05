// Stand-in for the host platform's SQL macro variable compare supplier: holds the comparator.
package com.kingdee.abi.data.model.runtime.compare.supplier;

public class SQLMacroVarCompareApiSuppiler {

    public interface IMacroVarComparator {
    }

    private static volatile IMacroVarComparator current;

    public static void registMacroVarComparator(IMacroVarComparator comparator) {
        current = comparator;
    }
}
