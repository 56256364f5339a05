// Stand-in for the host platform's XML reader: parses with the JDK's DOM parser.
package com.kingdee.abi.common.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class XmlUtil {

    private XmlUtil() {
    }

    public static IXmlElement loadRootElement(InputStream in) throws XmlParsingException, IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return new DomXmlElement(factory.newDocumentBuilder().parse(in).getDocumentElement());
        } catch (ParserConfigurationException | SAXException e) {
            throw new XmlParsingException("invalid xml", e);
        }
    }

    private static final class DomXmlElement implements IXmlElement {

        private final Element element;

        DomXmlElement(Element element) {
            this.element = element;
        }

        @Override
        public String toString() {
            return element.getTagName();
        }
    }
}
