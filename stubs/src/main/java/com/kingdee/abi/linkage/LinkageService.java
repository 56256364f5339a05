// Stand-in for the host platform's linkage request handler.
package com.kingdee.abi.linkage;

public class LinkageService {
}
