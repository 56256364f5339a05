/*
 * Wraps an Exception raised while initializing the MDD service; its cause must be an Exception
 * rather than any Throwable.
 */
package kd.bos.mservice.abi.data.exception;

public class ERPCloudMDDServiceInitiaizeException extends AbstractERPCloudMDDException {

	private static final long serialVersionUID = 4254297608671912409L;

	public ERPCloudMDDServiceInitiaizeException(String message, Exception e) {
		super(message, e, ErrorCode.ERPCLOUDMDDSERVICE_INITIAIZE_EXCEPTION);
	}
}
