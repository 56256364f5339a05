// Stand-in for the host platform's publish request handler.
package com.kingdee.abi.publish;

public class PublishServcieFacade {
}
