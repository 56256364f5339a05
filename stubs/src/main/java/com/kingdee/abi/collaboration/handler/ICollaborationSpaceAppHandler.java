// Stand-in for the host platform's collaboration space handler of one application.
package com.kingdee.abi.collaboration.handler;

public interface ICollaborationSpaceAppHandler {
}
