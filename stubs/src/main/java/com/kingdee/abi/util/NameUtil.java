// Stand-in for the host platform's name utility: makes names unique by numbering repeats.
package com.kingdee.abi.util;

import java.util.Map;

public final class NameUtil {

    private NameUtil() {
    }

    /**
     * Characters that are not letters, digits or '_' become '_'. The first use of a name keeps it;
     * each repeat gets the next number appended ("a", "a1", "a2", ...).
     */
    public static String getPureName(String name, Map<String, Integer> repeatedNameIndex) {
        String base = name == null ? "" : name;
        StringBuilder sb = new StringBuilder();
        for (char c : base.toCharArray()) {
            sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        String pure = sb.toString();
        Integer count = repeatedNameIndex.get(pure);
        if (count == null) {
            repeatedNameIndex.put(pure, 0);
            return pure;
        }
        count = count + 1;
        repeatedNameIndex.put(pure, count);
        return pure + count;
    }
}
