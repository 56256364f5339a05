// Stand-in for the host platform's schedule execution states.
package com.kingdee.abi.schedule.model;

public enum ExecuteStateEnum {
    SUCCESS,
    EXCEPTION,
    NOFILESTORAGE,
    WARNINGRULE_UNMATCHED,
    PUSH_PART_ERROR
}
