// Stand-in for the host platform's email push schedule execute domain.
package com.kingdee.abi.publish.target.email.domain;

public class EmailScheduleExecuteDomain {
}
