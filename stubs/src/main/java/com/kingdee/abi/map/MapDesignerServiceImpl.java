// Stand-in for the host platform's map designer request handler.
package com.kingdee.abi.map;

public class MapDesignerServiceImpl {
}
