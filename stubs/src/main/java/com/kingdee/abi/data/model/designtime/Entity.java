// Stand-in for the host platform's design-time entity bound to one source.
package com.kingdee.abi.data.model.designtime;

public class Entity extends AbstractEntity {

    private String source;

    public String getSource() {
        return source;
    }
}
