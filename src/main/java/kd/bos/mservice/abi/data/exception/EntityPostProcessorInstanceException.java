/*
 * Reports that an entity post-processor instance could not be created. Like
 * ERPEntityParseException, it offers each mix of message and cause, and all four constructors pass
 * ENTITY_POSTPROCESSOR_INSTANCE_EXCEPTION.
 */
package kd.bos.mservice.abi.data.exception;

public class EntityPostProcessorInstanceException extends AbstractERPCloudBizSourceException {

	private static final long serialVersionUID = 8543379285688372184L;

	public EntityPostProcessorInstanceException() {
		super(ErrorCode.ENTITY_POSTPROCESSOR_INSTANCE_EXCEPTION);
	}

	public EntityPostProcessorInstanceException(Throwable e) {
		super(e, ErrorCode.ENTITY_POSTPROCESSOR_INSTANCE_EXCEPTION);
	}

	public EntityPostProcessorInstanceException(String message, Throwable e) {
		super(message, e, ErrorCode.ENTITY_POSTPROCESSOR_INSTANCE_EXCEPTION);
	}

	public EntityPostProcessorInstanceException(String message) {
		super(message, ErrorCode.ENTITY_POSTPROCESSOR_INSTANCE_EXCEPTION);
	}

}
