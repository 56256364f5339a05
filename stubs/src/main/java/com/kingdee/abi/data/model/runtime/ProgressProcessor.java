// Stand-in for the host platform's progress reporter of a data extraction.
package com.kingdee.abi.data.model.runtime;

public class ProgressProcessor {
}
