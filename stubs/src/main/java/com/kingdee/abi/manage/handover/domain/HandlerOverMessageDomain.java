// Stand-in for the host platform's hand-over message domain.
package com.kingdee.abi.manage.handover.domain;

public class HandlerOverMessageDomain {
}
