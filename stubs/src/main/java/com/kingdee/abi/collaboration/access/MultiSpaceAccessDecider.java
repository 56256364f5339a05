// Stand-in for the host platform's access decider for a method on resources of several spaces.
package com.kingdee.abi.collaboration.access;

public class MultiSpaceAccessDecider {
}
