// Stand-in for the host platform's code library request handler.
package com.kingdee.abi.codelibrary.service;

public class CodeLibService {
}
