// Stand-in for the host platform's access record request handler.
package com.kingdee.abi.behavior.accessrecord;

public class AccessRecordService {
}
