// Stand-in for the host platform's message management request handler.
package com.kingdee.abi.message;

public class MessageManageService {
}
