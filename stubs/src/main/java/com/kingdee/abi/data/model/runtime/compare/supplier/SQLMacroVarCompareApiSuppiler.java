// Stand-in for the host platform's SQL macro variable compare supplier: holds the comparator.
package com.kingdee.abi.data.model.runtime.compare.supplier;

public class SQLMacroVarCompareApiSuppiler {

    private static volatile Object current;

    public static void registMacroVarComparator(Object comparator) {
        current = comparator;
    }
}
