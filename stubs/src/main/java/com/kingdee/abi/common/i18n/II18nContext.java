// Stand-in for the host platform's i18n context (marker).
package com.kingdee.abi.common.i18n;

public interface II18nContext {
}
