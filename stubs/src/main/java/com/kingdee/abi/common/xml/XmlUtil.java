// Stand-in for the host platform's XML utility, over the JDK DOM.
package com.kingdee.abi.common.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class XmlUtil {

    private XmlUtil() {
    }

    public static IXmlElement loadRootElement(InputStream in) throws XmlParsingException, IOException {
        try {
            return new DomElement(newBuilder().parse(in).getDocumentElement());
        } catch (SAXException e) {
            throw new XmlParsingException(e);
        }
    }

    public static IXmlElement createNode(String name) {
        try {
            return new DomElement(newBuilder().newDocument().createElement(name));
        } catch (XmlParsingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DocumentBuilder newBuilder() throws XmlParsingException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new XmlParsingException(e);
        }
    }

    private static class DomElement implements IXmlElement {

        private Element element;

        DomElement(Element element) {
            this.element = element;
        }

        @Override
        public String getName() {
            return element.getTagName();
        }

        /** Null when the attribute is absent. */
        @Override
        public String getAttribute(String name) {
            return element.hasAttribute(name) ? element.getAttribute(name) : null;
        }

        @Override
        public void setAttribute(String name, String value) {
            if (value == null) {
                element.removeAttribute(name);
            } else {
                element.setAttribute(name, value);
            }
        }

        @Override
        public String getText() {
            return element.getTextContent();
        }

        @Override
        public void addCData(String data) {
            element.appendChild(element.getOwnerDocument().createCDATASection(data));
        }

        /** The first child element with that name, or null. */
        @Override
        public IXmlElement getChild(String name) {
            for (IXmlElement child : getChildren()) {
                if (child.getName().equals(name)) {
                    return child;
                }
            }
            return null;
        }

        @Override
        public List<IXmlElement> getChildren() {
            List<IXmlElement> children = new ArrayList<IXmlElement>();
            NodeList nodes = element.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    children.add(new DomElement((Element) nodes.item(i)));
                }
            }
            return children;
        }

        @Override
        public void addChild(IXmlElement child) {
            Element childElement = ((DomElement) child).element;
            Document document = element.getOwnerDocument();
            if (childElement.getOwnerDocument() != document) {
                childElement = (Element) document.importNode(childElement, true);
                ((DomElement) child).element = childElement;
            }
            element.appendChild(childElement);
        }
    }
}
