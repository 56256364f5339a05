/*
 * Reports a failure to parse an entity. The four constructors cover each mix of message and cause,
 * and all pass ErrorCode.ENTITY_PARSE, so the code is the same whichever one is used.
 */
package kd.bos.mservice.abi.data.exception;

public class ERPEntityParseException extends AbstractERPCloudBizSourceException {

	private static final long serialVersionUID = -7588284125720766808L;

	public ERPEntityParseException() {
		super(ErrorCode.ENTITY_PARSE);
	}

	public ERPEntityParseException(Throwable e) {
		super(e, ErrorCode.ENTITY_PARSE);
	}

	public ERPEntityParseException(String message, Throwable e) {
		super(message, e, ErrorCode.ENTITY_PARSE);
	}

	public ERPEntityParseException(String message) {
		super(message, ErrorCode.ENTITY_PARSE);
	}

}
