// Stand-in for the host platform's access decider for a method on one space resource.
package com.kingdee.abi.collaboration.access;

public class SpaceAccessDecider {
}
