// Stand-in for the host platform's XML parsing exception.
package com.kingdee.abi.common.xml;

public class XmlParsingException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlParsingException(Throwable cause) {
        super(cause);
    }
}
