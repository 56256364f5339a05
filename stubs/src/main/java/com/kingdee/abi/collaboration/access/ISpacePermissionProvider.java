// Stand-in for the host platform's provider of users' permissions in spaces.
package com.kingdee.abi.collaboration.access;

public interface ISpacePermissionProvider {
}
