// Stand-in for the host platform's management hand-over request handler.
package com.kingdee.abi.manage.handover;

public class HandOverService {
}
