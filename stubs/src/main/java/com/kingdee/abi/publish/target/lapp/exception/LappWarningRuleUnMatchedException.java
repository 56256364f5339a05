// Stand-in for the host platform's exception for a lapp push whose warning rule did not match.
package com.kingdee.abi.publish.target.lapp.exception;

public class LappWarningRuleUnMatchedException extends Exception {
}
