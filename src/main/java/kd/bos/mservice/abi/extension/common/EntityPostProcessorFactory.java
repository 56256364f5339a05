/*
 * Loads a classpath XML resource that maps an application, entity and entry-entity triple to a
 * post-processor class name and patch number, and creates those processors on first request.
 * init() fills the shared static map; createPostProcessor() and existProcessorForEntity() only
 * look up keys built by createKey() from the same three values. A created processor is kept in its
 * PostProcessorInfo and returned on later calls. A failed creation stores a localized warning that
 * is thrown again on every later call without retrying, until init() replaces the entry. Creation
 * uses either a no-argument constructor or a legacy adapter lookup.
 */
package kd.bos.mservice.abi.extension.common;

import com.kingdee.abi.api.customtable.interfaces.IQingEntityDataPostProcessor;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.extension.legacy.LegacyInterfaceRegistry;
import com.kingdee.abi.common.i18n.II18nContext;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.util.CollectionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.mservice.abi.data.exception.EntityPostProcessorInstanceException;
import kd.bos.mservice.abi.extension.legacy.LegacyAdapterRegistration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityPostProcessorFactory {

    private static final Logger log = LoggerFactory.getLogger(EntityPostProcessorFactory.class.getName());
    private static final String FILE_NAME = "qing-entity-post-processors.xml";
    /**
     * Shared across threads and keyed by createKey(). Because init() uses put, a second element
     * with the same triple overwrites the first, so the last one in the XML wins.
     */
    private static final Map<String, PostProcessorInfo> POST_PROCESSOR_INFO_MAP = new ConcurrentHashMap<String, PostProcessorInfo>(8);

    /**
     * 加载qing-entity-post-processors.xml中配置的数据处理插件
     */
    public static void init() {
        // A relative resource name resolves against this class's package directory, so the XML
        // must sit beside the class. If it is missing, a warning is logged and the map stays as it
        // was.
        InputStream inStream = EntityPostProcessorFactory.class.getResourceAsStream(FILE_NAME);
        if (inStream == null) {
            log.warn("can not find " + FILE_NAME + " with the given file path.");
            return;
        }
        try {
            // Each child of the root element is one processor configuration; only its attributes
            // are read.
            List<IXmlElement> postProcessors = XmlUtil.loadRootElement(inStream).getChildren();
            if (CollectionUtils.isNotEmpty(postProcessors)) {
                for (IXmlElement postProcessor : postProcessors) {
                    // An element missing any required attribute is skipped, and the remaining
                    // elements still load.
                    if (!validate(postProcessor)) {
                        log.warn("the configuration item of the entity post-processor cannot be validated.");
                        continue;
                    }
                    String appId = postProcessor.getAttribute("appId");
                    String entityNumber = postProcessor.getAttribute("entityNumber");
                    String entryEntityName = postProcessor.getAttribute("entryEntityName");
                    // The entry entity name is optional and defaults to the entity number, so
                    // appId "a" and entity "e" give the key "a_e_e". A lookup for the main entity
                    // must therefore pass the entity number twice.
                    if (entryEntityName == null) {
                        entryEntityName = entityNumber;
                    }
                    PostProcessorInfo postProcessorInfo = new PostProcessorInfo()
                            .appId(appId)
                            .entityNumber(entityNumber)
                            .entryEntityName(entryEntityName)
                            .className(postProcessor.getAttribute("className"))
                            .patchNumber(postProcessor.getAttribute("patchNumber"));

                    String key = createKey(appId, entityNumber, entryEntityName);
                    POST_PROCESSOR_INFO_MAP.put(key, postProcessorInfo);
                }
            }
        } catch (Exception e) {
            // A parse failure stops the loop, but entries already put stay in the map. The
            // exception itself is not logged.
            log.warn("failed to load qing-entity-post-processors elements from stream.");
        } finally {
            try {
                // Runs whether loading succeeded or failed, so the resource stream is closed on
                // every path.
                inStream.close();
            } catch (IOException e1) {
                log.warn("close stream error: ", e1);
            }
        }

    }

    /**
     * 校验元素必须存在的属性
     *
     * @param postProcessor 配置项
     * @return true 校验通过，false, 不通过
     */
    private static boolean validate(IXmlElement postProcessor) {
        // Only null fails the check, so an empty attribute passes. entryEntityName is not required
        // because init() supplies a default.
        String appId = postProcessor.getAttribute("appId");
        String entityNumber = postProcessor.getAttribute("entityNumber");
        String className = postProcessor.getAttribute("className");
        String patchNumber = postProcessor.getAttribute("patchNumber");

        return null != appId &&
                null != entityNumber &&
                null != className &&
                null != patchNumber;
    }

    /**
     * Synchronized so that concurrent callers cannot both create a processor for one entry; the
     * single created instance is then shared by every caller. Returns null when nothing is
     * configured for the triple, and throws when creation fails now or has failed before.
     */
    public static synchronized IQingEntityDataPostProcessor createPostProcessor(String appId,
                                                                   String entityNumber,
                                                                   String entryEntityName) throws EntityPostProcessorInstanceException {

        String key = createKey(appId, entityNumber, entryEntityName);
        PostProcessorInfo info = POST_PROCESSOR_INFO_MAP.get(key);
        if (info == null) {
            // 指定的实体没有为它配置对应的数据处理插件。
            return null;
        }

        // Checked before isInstanced, so once a failure is recorded the class is never loaded
        // again for this entry.
        if (info.getWarningMsg() != null) {
            // 已经找不到对应的插件
            throw new EntityPostProcessorInstanceException(info.getWarningMsg());
        }

        if (info.isInstanced()) {
            return info.getCurrent();
        }

        try {
            IQingEntityDataPostProcessor processor = newInstance(info.getClassName());
            info.setCurrent(processor);
            return processor;
        } catch (Exception e) {
            // The message is built with the i18n context of the user who hit the first failure.
            // Later callers receive that same cached text.
            String warningMsg = createWarningMsg(info);
            info.setWarningMsg(warningMsg);
            throw new EntityPostProcessorInstanceException(warningMsg);
        }
    }

    private static IQingEntityDataPostProcessor newInstance(String className) throws Exception {
        // Runs on every creation, before the class lookup and any legacy adaptation.
        LegacyAdapterRegistration.init();
        Class<?> c = Class.forName(className);
        // A class that implements the interface directly needs an accessible no-argument
        // constructor. If creation throws, createPostProcessor turns it into the cached warning;
        // any other class is passed to tryAdapt.
        if (IQingEntityDataPostProcessor.class.isAssignableFrom(c)) {
            return (IQingEntityDataPostProcessor) c.getDeclaredConstructor().newInstance();
        } else {
            return LegacyInterfaceRegistry.tryAdapt(IQingEntityDataPostProcessor.class, c);
        }
    }

    private static String createWarningMsg(PostProcessorInfo info) {
        II18nContext ii18nContext = UserContext.getCurrent().getIi18nContext();
        // The message has three %s placeholders, filled in order with the entity number, class
        // name and patch number.
        String postProcessorTips = Messages.getMLS(ii18nContext, "postProcessorTips",
                "所选实体[%s]执行所需的数据处理插件[%s]未在当前系统中找到，请联系管理员安装补丁[%s]。您可以继续执行后续的数据准备操作，但在未安装上述补丁前，所选实体的数据执行结果可能不准确。",
                Messages.ProjectName.MSERVICE_ABI);
        return String.format(postProcessorTips, info.getEntityNumber(), info.getClassName(), info.getPatchNumber());
    }

    /**
     * Reports only whether a configuration exists. It is still true after creating the processor
     * has failed.
     */
    public static boolean existProcessorForEntity(String appId, String entityNumber, String entryEntityName) {
        String key = createKey(appId, entityNumber, entryEntityName);
        return POST_PROCESSOR_INFO_MAP.containsKey(key);
    }

    private static String createKey(String appId, String entityNumber, String entryEntityName) {
        // A null argument is joined as the text "null". init() never stores a null entry name, so
        // such a lookup matches only the defaulted key if the caller passes the entity number.
        return appId + "_" + entityNumber + "_" + entryEntityName;
    }

    /**
     * Holds one configuration element plus its creation state. setCurrent sets current and
     * isInstanced together; warningMsg is set on failure. The state is changed only inside the
     * synchronized createPostProcessor.
     */
    private static class PostProcessorInfo {
        private String appId;
        private String entityNumber;
        private String entryEntityName;
        private String className;
        private String patchNumber;
        private boolean isInstanced = false;
        private IQingEntityDataPostProcessor current;
        private String warningMsg;

        public String getAppId() {
            return appId;
        }

        public PostProcessorInfo appId(String appId) {
            this.appId = appId;
            return this;
        }

        public String getEntityNumber() {
            return entityNumber;
        }

        public PostProcessorInfo entityNumber(String entityNumber) {
            this.entityNumber = entityNumber;
            return this;
        }

        public String getEntryEntityName() {
            return entryEntityName;
        }

        public PostProcessorInfo entryEntityName(String entryEntityName) {
            this.entryEntityName = entryEntityName;
            return this;
        }

        public String getClassName() {
            return className;
        }

        public PostProcessorInfo className(String className) {
            this.className = className;
            return this;
        }

        public String getPatchNumber() {
            return patchNumber;
        }

        public PostProcessorInfo patchNumber(String patchNumber) {
            this.patchNumber = patchNumber;
            return this;
        }

        public boolean isInstanced() {
            return isInstanced;
        }

        public IQingEntityDataPostProcessor getCurrent() {
            return current;
        }

        public void setCurrent(IQingEntityDataPostProcessor current) {
            this.current = current;
            this.isInstanced = true;
        }

        public String getWarningMsg() {
            return warningMsg;
        }

        public void setWarningMsg(String warningMsg) {
            this.warningMsg = warningMsg;
        }
    }

}
