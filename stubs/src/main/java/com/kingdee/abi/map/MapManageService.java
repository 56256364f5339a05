// Stand-in for the host platform's map management request handler.
package com.kingdee.abi.map;

public class MapManageService {
}
