// Stand-in for the host platform's data types of cube measures.
package com.kingdee.abi.data.model.runtime.mdd;

public enum Datatype {
    STRING, NUMC
}
