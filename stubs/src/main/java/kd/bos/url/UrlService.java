// Stand-in for the platform's URL service: the domain context URL from setting abi.domain.context.url.
package kd.bos.url;

public final class UrlService {

    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("abi.domain.context.url",
                "http://127.0.0.1:" + System.getProperty("abi.host.port", "8080") + "/ierp");
    }
}
