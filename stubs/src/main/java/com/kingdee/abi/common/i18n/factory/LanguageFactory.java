// Stand-in for the host platform's language pack factory: the registered language packs.
package com.kingdee.abi.common.i18n.factory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LanguageFactory {

    private static final List<Object> LANGUAGE_MESSAGES = new CopyOnWriteArrayList<Object>();

    public static void register(Object item) {
        LANGUAGE_MESSAGES.add(item);
    }
}
