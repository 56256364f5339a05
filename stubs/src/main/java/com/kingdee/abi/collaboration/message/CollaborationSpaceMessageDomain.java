// Stand-in for the host platform's message domain of collaboration-space messages.
package com.kingdee.abi.collaboration.message;

public class CollaborationSpaceMessageDomain {
}
