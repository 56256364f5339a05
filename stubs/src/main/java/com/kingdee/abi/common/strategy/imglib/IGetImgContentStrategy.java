// Stand-in for the host platform's image-content strategy.
package com.kingdee.abi.common.strategy.imglib;

import com.kingdee.abi.common.strategy.ICustomStrategy;

import java.awt.image.BufferedImage;
import java.util.Map;

public interface IGetImgContentStrategy extends ICustomStrategy {

    BufferedImage getImgContentByParams(Map<String, String> params);
}
