// Stand-in for the host platform's reference kinds.
package com.kingdee.abi.newdashboard.model;

public enum ReferenceTypeEnum {
    TABLE
}
