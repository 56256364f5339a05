// Stand-in for the host platform's exception for a publish over its file limit.
package com.kingdee.abi.publish.exception;

public class PublishFileLimitException extends Exception {
}
