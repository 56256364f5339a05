// Stand-in for the host platform's lapp push schedule execute domain.
package com.kingdee.abi.publish.target.lapp;

public class LappScheduleExecuteDomain {
}
