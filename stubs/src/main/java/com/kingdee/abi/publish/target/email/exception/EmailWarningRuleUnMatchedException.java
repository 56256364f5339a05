// Stand-in for the host platform's exception for an email push whose warning rule did not match.
package com.kingdee.abi.publish.target.email.exception;

public class EmailWarningRuleUnMatchedException extends Exception {
}
