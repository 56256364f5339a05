/*
 * Adds an abstract level under AbstractERPCloudBizSourceException so the MDD service exceptions
 * (API, business, initialize, not found) can be caught as one group. Each constructor passes its
 * arguments straight up.
 */
package kd.bos.mservice.abi.data.exception;

/**
 * 用来区分和得到因ERPCloudMDD所抛出的异常
 */

public abstract class AbstractERPCloudMDDException extends AbstractERPCloudBizSourceException {

	private static final long serialVersionUID = -7748802962255692607L;

	public AbstractERPCloudMDDException(int subErrorCode) {
		super(subErrorCode);
	}

	public AbstractERPCloudMDDException(String message, Throwable cause, int subErrorCode) {
		super(message, cause, subErrorCode);
	}

	public AbstractERPCloudMDDException(String message, int subErrorCode) {
		super(message, subErrorCode);
	}

	public AbstractERPCloudMDDException(Throwable cause, int subErrorCode) {
		super(cause, subErrorCode);
	}
}
