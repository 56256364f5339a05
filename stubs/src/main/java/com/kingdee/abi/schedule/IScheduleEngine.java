// Stand-in for the host platform's schedule engine interface.
package com.kingdee.abi.schedule;

public interface IScheduleEngine {
}
