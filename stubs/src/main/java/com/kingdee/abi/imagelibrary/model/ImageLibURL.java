// Stand-in for the host platform's image library address "<protocol>://<path>".
package com.kingdee.abi.imagelibrary.model;

public class ImageLibURL {

    private final String protocol;

    private final String path;

    public ImageLibURL(String fullPath) {
        int i = fullPath.indexOf("://");
        this.protocol = i < 0 ? "" : fullPath.substring(0, i);
        this.path = i < 0 ? fullPath : fullPath.substring(i + 3);
    }

    public String getProtocol() {
        return protocol;
    }

    public String getPath() {
        return path;
    }

    /** The full path with the protocol in upper case, as the library stores it. */
    public String fixFullPathNamespace() {
        return protocol.toUpperCase(java.util.Locale.ENGLISH) + "://" + path;
    }
}
