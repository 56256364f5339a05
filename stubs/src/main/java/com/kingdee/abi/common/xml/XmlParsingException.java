// Stand-in for the host platform's XML parse failure.
package com.kingdee.abi.common.xml;

public class XmlParsingException extends Exception {

    public XmlParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
