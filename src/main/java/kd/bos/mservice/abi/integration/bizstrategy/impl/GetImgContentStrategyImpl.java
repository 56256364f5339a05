/*
 * Loads an image from request parameters. A non-empty fileName is read directly from the image
 * library. Otherwise fullPath is parsed: a WEBSITE path is downloaded from the platform's own
 * domain with the session id as access_token, and any other protocol is first resolved to a
 * library file name. Any failure is logged, and the method returns null.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.common.strategy.ICustomDBStrategy;
import com.kingdee.abi.common.strategy.TXDBExecutor;
import com.kingdee.abi.common.strategy.imglib.IGetImgContentStrategy;
import com.kingdee.abi.imagelibrary.domain.QingImageLibraryDomain;
import com.kingdee.abi.imagelibrary.model.ImageLibURL;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.URLUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.url.UrlService;

public class GetImgContentStrategyImpl implements IGetImgContentStrategy {

    /**
     * Built on each call: the strategy is shared, and the domain takes the caller's user context.
     */
    private QingImageLibraryDomain getImageLibraryDomain() {
        ICustomDBStrategy strategy = (ICustomDBStrategy) CustomStrategyRegistrar.getStrategy(ICustomDBStrategy.class);
        TXDBExecutor txAndDBExecutor = strategy.getTXAndDBExecutor();
        QingImageLibraryDomain imageLibraryDomain = new QingImageLibraryDomain();
        imageLibraryDomain.setDBExecutor(txAndDBExecutor.getDBExecutor());
        imageLibraryDomain.setTx(txAndDBExecutor.getTx());
        imageLibraryDomain.setUserContext(UserContext.getCurrent());
        return imageLibraryDomain;
    }

    @Override
    public BufferedImage getImgContentByParams(Map<String, String> params) {
        // Stays null when neither parameter yields a file, when the library returns no bytes, or
        // on any exception; ImageIO.read also returns null for a format it cannot decode.
        BufferedImage imageFile = null;
        String fileName = params.get("fileName");
        String imageFullPath = params.get("fullPath");
        try {
            // fullPath is consulted only when fileName is empty, so a supplied fileName always
            // takes precedence.
            if (StringUtils.isEmpty(fileName) && StringUtils.isNotEmpty(imageFullPath)) {
                ImageLibURL imageLibURL = new ImageLibURL(imageFullPath);
                String protocol = imageLibURL.getProtocol();
                // The protocol is compared case-insensitively, so "website" and "Website" also
                // take the download path.
                if (protocol.toUpperCase(Locale.ENGLISH).equals("WEBSITE")) {
                    return getWebsiteImg(imageLibURL.getPath());
                } else {
                    fileName = getImageLibraryDomain()
                        .getImageFileNameByFullPath(imageLibURL.fixFullPathNamespace());
                }
            }
            if (!StringUtils.isEmpty(fileName)) {
                byte[] ImageBytes = getImageLibraryDomain().loadImage(fileName);
                imageFile =
                        ImageBytes == null ? null : ImageIO.read(new ByteArrayInputStream(ImageBytes));
            }
        } catch (Exception e) {
            LogUtil.error("not find image by file name:" + fileName, e);
        }
        return imageFile;
    }

    private BufferedImage getWebsiteImg(String fullPath) throws IOException {
        String domainContextUrl = UrlService.getDomainContextUrl();
        String loadImgUrl = domainContextUrl + "/" + fullPath;
        // The path must not contain a ".." segment, and the combined URL must keep the domain's
        // scheme, host and port; otherwise an IOException is thrown before the session id is
        // attached.
        if (!isWithinContext(fullPath) || !isSameOrigin(new URL(domainContextUrl), new URL(loadImgUrl))) {
            throw new IOException("invalid image path: " + fullPath);
        }
        // 获取当前用户的sessionId
        String sessionId = UserContext.getCurrent().getSessionID();
        // access_token carries the current session id, so the request is served under the caller's
        // session.
        loadImgUrl = URLUtil.appendParamToUrl(loadImgUrl, "access_token", sessionId);

        return ImageIO.read(new URL(loadImgUrl));
    }

    private static boolean isWithinContext(String path) {
        if (path == null) {
            return true;
        }
        // Splits on both slash kinds and decodes %2e in either case, so "a/%2E%2E/b" yields the
        // segment ".." and returns false; a null path returns true.
        for (String segment : path.split("[/\\\\]")) {
            String normalized = segment.toLowerCase(Locale.ENGLISH).replace("%2e", ".");
            if ("..".equals(normalized)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSameOrigin(URL base, URL target) {
        return base.getProtocol().equalsIgnoreCase(target.getProtocol())
                && base.getHost().equalsIgnoreCase(target.getHost())
                && (base.getPort() == -1 ? base.getDefaultPort() : base.getPort())
                    == (target.getPort() == -1 ? target.getDefaultPort() : target.getPort());
    }

    @Override
    public String getId() {
        return IGetImgContentStrategy.class.getName();
    }
}
