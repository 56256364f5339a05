// Stand-in for the host workflow engine's empty variable value.
package com.kingdee.abi.ai.flowengine.variable.segment;

public class NoneSegment extends Segment {

    public NoneSegment() {
        super(null);
    }
}
