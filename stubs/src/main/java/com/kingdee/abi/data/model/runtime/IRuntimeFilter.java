// Stand-in for the host platform's runtime filter (marker).
package com.kingdee.abi.data.model.runtime;

public interface IRuntimeFilter {
}
