// Stand-in for the host platform's lapp thumbnail schedule execute domain.
package com.kingdee.abi.publish.domain;

public class PublishInfoScheduleExecuteDomain {
}
