/*
 * Signals that no MDD service was found. It carries a message but no cause, with code
 * NOT_FOUND_ERPCLOUDMDDSERVICE_EXCEPTION, and isExpectedStatus returns true for every instance.
 */
package kd.bos.mservice.abi.data.exception;

public class ERPCloudMDDServiceNotFoundException extends AbstractERPCloudMDDException {

	private static final long serialVersionUID = -5159101467761391178L;

	public ERPCloudMDDServiceNotFoundException(String message) {
		super(message, ErrorCode.NOT_FOUND_ERPCLOUDMDDSERVICE_EXCEPTION);
	}

	public boolean isExpectedStatus() {
		return true;
	}
}
