/*
 * Supplies the analysis configuration XML from the JVM system property abi.analysis.config instead
 * of a file. loadConfig returns whatever the inherited merge produces. loadFromEnv parses the
 * property value into a root element and returns null when the value is absent, blank or
 * unparseable.
 */
package kd.bos.mservice.abi.config;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlParsingException;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.config.ConfigManager;
import com.kingdee.abi.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

//配置xml直接从JVM系统属性（-Dkey=value的形式设置）中读取
public class ConfigSettingZkImpl extends ConfigManager.AbstractConfigSetting {

    private static final String CONFIG_KEY = "abi.analysis.config";

    public ConfigSettingZkImpl() {
    }

    @Override
    public IXmlElement loadConfig() {
        return merge();
    }

    @Override
    protected IXmlElement loadFromEnv() {

        // The whole XML document is the property value, which is null when the property is unset.
        String configXml = System.getProperty(CONFIG_KEY);
        // Blank or whitespace-only values count as absent and yield null without logging.
        if (null != configXml && !configXml.trim().isEmpty()) {
            // Encoding as UTF-8 makes the bytes the parser reads independent of the platform
            // default charset.
            InputStream in = new ByteArrayInputStream(configXml.getBytes(Charset.forName("UTF-8")));
            try {

                return XmlUtil.loadRootElement(in);

            } catch (XmlParsingException e) {
                // Parse and read failures are logged and fall through to return null rather than
                // propagating.
                LogUtil.error("Load qing_analysis_config.xml error.", e);
            } catch (IOException e) {
                LogUtil.error("Load qing_analysis_config.xml error.", e);
            }
        }
        return null;
    }
}
