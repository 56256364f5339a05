// Stand-in for the host platform's exception for a full file store.
package com.kingdee.abi.filesystem.exception;

public class QingFileStorageLimitException extends Exception {
}
