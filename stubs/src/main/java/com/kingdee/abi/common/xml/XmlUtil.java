// Stand-in for the host platform's XML helper: elements are kept as an in-memory tree; documents are read with the JDK's DOM parser.
package com.kingdee.abi.common.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class XmlUtil {

    private XmlUtil() {
    }

    public static IXmlElement createNode(String name) {
        return new Element(name);
    }

    public static IXmlElement loadRootElement(InputStream in) throws XmlParsingException, IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return toElement(factory.newDocumentBuilder().parse(in).getDocumentElement());
        } catch (ParserConfigurationException | SAXException e) {
            throw new XmlParsingException("invalid xml", e);
        }
    }

    private static IXmlElement toElement(org.w3c.dom.Element domElement) {
        IXmlElement element = createNode(domElement.getTagName());
        NamedNodeMap attributes = domElement.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            element.setAttribute(attribute.getName(), attribute.getValue());
        }
        NodeList children = domElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                element.addChild(toElement((org.w3c.dom.Element) child));
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                element.addCData(child.getNodeValue());
            }
        }
        return element;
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
