// Stand-in for the host platform's application type of a collaboration space.
package com.kingdee.abi.collaboration.model;

public enum AppType {
    ABI
}
