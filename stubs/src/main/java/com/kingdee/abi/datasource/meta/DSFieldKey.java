// Stand-in for the host platform's key of a field in a data set.
package com.kingdee.abi.datasource.meta;

public class DSFieldKey {

    private final String name;

    public DSFieldKey(String name) {
        this.name = name;
    }

    public String toFullName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DSFieldKey && String.valueOf(name).equals(String.valueOf(((DSFieldKey) obj).name));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode();
    }
}
