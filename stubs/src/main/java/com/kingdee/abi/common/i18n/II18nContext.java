// Stand-in for the host platform's language context of a user.
package com.kingdee.abi.common.i18n;

public interface II18nContext {
}
