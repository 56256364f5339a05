// Stand-in for the host platform's space access decider.
package com.kingdee.abi.collaboration.access;

public class SpaceAccessDecider {
}
