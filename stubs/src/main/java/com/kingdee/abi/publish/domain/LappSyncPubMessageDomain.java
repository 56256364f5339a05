// Stand-in for the host platform's lapp role sync message domain.
package com.kingdee.abi.publish.domain;

public class LappSyncPubMessageDomain {
}
