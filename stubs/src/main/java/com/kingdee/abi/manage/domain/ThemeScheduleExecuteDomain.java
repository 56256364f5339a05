// Stand-in for the host platform's theme extraction schedule execute domain.
package com.kingdee.abi.manage.domain;

public class ThemeScheduleExecuteDomain {
}
