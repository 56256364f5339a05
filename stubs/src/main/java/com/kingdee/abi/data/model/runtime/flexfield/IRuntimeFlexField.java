// Stand-in for the host platform's runtime flex field.
package com.kingdee.abi.data.model.runtime.flexfield;

import java.util.Set;

public interface IRuntimeFlexField {

    boolean isHideInAnalysis();

    Set<String> getAllVisibleFlexRefPropNames();
}
