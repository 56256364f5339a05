// Stand-in for the host platform's collaboration space message domain.
package com.kingdee.abi.collaboration.message;

public class CollaborationSpaceMessageDomain {
}
