// Stand-in for the host platform's resource manager of a user.
package com.kingdee.abi.resource;

public interface IResourceManager {
}
