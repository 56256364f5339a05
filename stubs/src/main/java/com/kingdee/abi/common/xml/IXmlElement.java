// Stand-in for the host platform's XML element.
package com.kingdee.abi.common.xml;

public interface IXmlElement {
}
