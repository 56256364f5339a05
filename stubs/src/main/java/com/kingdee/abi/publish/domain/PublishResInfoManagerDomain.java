// Stand-in for the host platform's publish resource manager domain.
package com.kingdee.abi.publish.domain;

public class PublishResInfoManagerDomain {
}
