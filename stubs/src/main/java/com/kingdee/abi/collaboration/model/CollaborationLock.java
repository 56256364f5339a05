// Stand-in for the host platform's lock on a space resource.
package com.kingdee.abi.collaboration.model;

public class CollaborationLock {

    private final String lockKey;

    private final String holderId;

    public CollaborationLock(String lockKey, String holderId) {
        this.lockKey = lockKey;
        this.holderId = holderId;
    }

    public String getHolderId() {
        return holderId;
    }
}
