/*
 * Wraps a failed call to the MDD service API, keeping its cause, with code
 * ERPCLOUDMDD_API_EXCEPTION.
 */
package kd.bos.mservice.abi.data.exception;

public class ERPCloudMDDAPIException extends AbstractERPCloudMDDException {

	private static final long serialVersionUID = -7748802962255692607L;

	public ERPCloudMDDAPIException(String message, Throwable e) {
		super(message, e, ErrorCode.ERPCLOUDMDD_API_EXCEPTION);
	}
}
