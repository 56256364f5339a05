// Stand-in for the host platform's checked business exception base.
package com.kingdee.abi.common.exception;

public abstract class AbstractException extends Exception {
}
