/*
 * Wraps the cause when the call fetching entities that allow data import fails, with code
 * USABLE_ENTITIES_INFO_API.
 */
package kd.bos.mservice.abi.data.exception;

public class ERPUsableEntitiesInfoAPIException extends AbstractERPCloudBizSourceException {

	private static final long serialVersionUID = -7588284125720766808L;

	public ERPUsableEntitiesInfoAPIException(Throwable e) {
		super(e, ErrorCode.USABLE_ENTITIES_INFO_API);
	}

}
