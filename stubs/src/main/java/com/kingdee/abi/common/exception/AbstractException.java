// Stand-in for the host platform's checked base exception of its services.
package com.kingdee.abi.common.exception;

public abstract class AbstractException extends Exception {
}
