// Stand-in for the host platform's applications taking part in collaboration spaces.
package com.kingdee.abi.collaboration.model;

public enum AppType {
    ABI
}
