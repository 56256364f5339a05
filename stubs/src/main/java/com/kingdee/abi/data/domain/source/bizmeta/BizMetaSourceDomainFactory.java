// Stand-in for the host platform's source-domain factory: domain classes registered by business meta type.
package com.kingdee.abi.data.domain.source.bizmeta;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BizMetaSourceDomainFactory {

    private static final Map<String, Class<? extends AbstractBizMetaSourceDomain>> DOMAINS =
            new ConcurrentHashMap<String, Class<? extends AbstractBizMetaSourceDomain>>();

    private BizMetaSourceDomainFactory() {
    }

    public static void regist(String bizMetaType, Class<? extends AbstractBizMetaSourceDomain> domainClass) {
        DOMAINS.put(bizMetaType, domainClass);
    }

    /** A new domain of the registered class; null when nothing is registered for the type. */
    public static AbstractBizMetaSourceDomain newDomain(String bizMetaType) throws ReflectiveOperationException {
        Class<? extends AbstractBizMetaSourceDomain> domainClass = DOMAINS.get(bizMetaType);
        return domainClass == null ? null : domainClass.getDeclaredConstructor().newInstance();
    }
}
