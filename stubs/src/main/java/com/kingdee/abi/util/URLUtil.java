// Stand-in for the host platform's URL helper.
package com.kingdee.abi.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class URLUtil {

    private URLUtil() {
    }

    /** Appends name=value (value URL-encoded) with '?' or '&' as the URL needs. */
    public static String appendParamToUrl(String url, String name, String value) {
        String encoded;
        try {
            encoded = value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + name + "=" + encoded;
    }
}
