// Stand-in for the host platform's multi-space access decider.
package com.kingdee.abi.collaboration.access;

public class MultiSpaceAccessDecider {
}
