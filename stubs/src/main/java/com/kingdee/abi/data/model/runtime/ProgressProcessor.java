// Stand-in for the host platform's extraction progress processor (marker).
package com.kingdee.abi.data.model.runtime;

public class ProgressProcessor {
}
