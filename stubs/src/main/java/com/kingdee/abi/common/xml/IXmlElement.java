// Stand-in for the host platform's XML element.
package com.kingdee.abi.common.xml;

import java.util.List;

public interface IXmlElement {

    String getName();

    String getAttribute(String name);

    void setAttribute(String name, String value);

    IXmlElement getChild(String name);

    List<IXmlElement> getChildren();

    void addChild(IXmlElement child);

    String getText();

    void addCData(String text);
}
