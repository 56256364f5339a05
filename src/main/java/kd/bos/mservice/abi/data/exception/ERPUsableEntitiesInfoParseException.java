/*
 * Wraps the cause when parsing the list of entities that allow data import fails, with code
 * USABLE_ENTITIES_INFO_PARSE.
 */
package kd.bos.mservice.abi.data.exception;

public class ERPUsableEntitiesInfoParseException extends AbstractERPCloudBizSourceException {

	private static final long serialVersionUID = -6679897290706094089L;

	public ERPUsableEntitiesInfoParseException(Throwable e) {
		super(e, ErrorCode.USABLE_ENTITIES_INFO_PARSE);
	}

}
