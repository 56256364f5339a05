// Stand-in for the host platform's property filter.
package com.kingdee.abi.data.model.runtime;

import com.kingdee.abi.data.model.designtime.Property;

public interface IPropertyFilter {

    boolean doFilter(Property property);
}
