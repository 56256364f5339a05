// Stand-in for the host platform's core request handler.
package com.kingdee.abi.service;

public class CoreService {
}
