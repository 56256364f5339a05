/*
 * Wraps a business error that the MDD service's application returned, keeping its cause, with code
 * ERPCLOUDMDD_BIZ_EXCEPTION.
 */
package kd.bos.mservice.abi.data.exception;

public class ERPCloudMDDBizException extends AbstractERPCloudMDDException {

	private static final long serialVersionUID = -8176263364106186590L;

	public ERPCloudMDDBizException(String message, Throwable e) {
		super(message, e, ErrorCode.ERPCLOUDMDD_BIZ_EXCEPTION);
	}
}
