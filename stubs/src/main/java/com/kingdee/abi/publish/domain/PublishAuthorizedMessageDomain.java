// Stand-in for the host platform's publish authorization message domain.
package com.kingdee.abi.publish.domain;

public class PublishAuthorizedMessageDomain {
}
