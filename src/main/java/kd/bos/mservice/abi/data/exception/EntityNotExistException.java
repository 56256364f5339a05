/*
 * Message-only exception for an entity that is missing or deleted, with code ENTITY_NOT_EXIST.
 */
package kd.bos.mservice.abi.data.exception;

public class EntityNotExistException extends AbstractERPCloudBizSourceException{
	public EntityNotExistException(String message) {
		super(message, ErrorCode.ENTITY_NOT_EXIST);
	}
}
