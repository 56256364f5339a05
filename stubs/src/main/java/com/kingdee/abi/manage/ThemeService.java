// Stand-in for the host platform's theme management request handler (registered on /abi/themeManage.do).
package com.kingdee.abi.manage;

public class ThemeService {
}
