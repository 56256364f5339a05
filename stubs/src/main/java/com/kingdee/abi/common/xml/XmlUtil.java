// Stand-in for the host platform's XML helper: elements are kept as an in-memory tree.
package com.kingdee.abi.common.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class XmlUtil {

    private XmlUtil() {
    }

    public static IXmlElement createNode(String name) {
        return new Element(name);
    }

    private static final class Element implements IXmlElement {

        private final String name;
        private final Map<String, String> attributes = new LinkedHashMap<String, String>();
        private final List<IXmlElement> children = new ArrayList<IXmlElement>();
        private final StringBuilder text = new StringBuilder();

        private Element(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAttribute(String attributeName) {
            return attributes.get(attributeName);
        }

        @Override
        public void setAttribute(String attributeName, String value) {
            if (value == null) {
                attributes.remove(attributeName);
            } else {
                attributes.put(attributeName, value);
            }
        }

        @Override
        public IXmlElement getChild(String childName) {
            for (IXmlElement child : children) {
                if (child.getName().equals(childName)) {
                    return child;
                }
            }
            return null;
        }

        @Override
        public List<IXmlElement> getChildren() {
            return children;
        }

        @Override
        public void addChild(IXmlElement child) {
            children.add(child);
        }

        @Override
        public String getText() {
            return text.toString();
        }

        @Override
        public void addCData(String value) {
            text.append(value);
        }
    }
}
