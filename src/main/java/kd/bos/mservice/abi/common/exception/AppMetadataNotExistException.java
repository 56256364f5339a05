/*
 * Takes only the app number and hands it, together with null, to the AbstractException
 * constructor.
 */
package kd.bos.mservice.abi.common.exception;

import com.kingdee.abi.common.exception.AbstractException;

/**
 * 应用元数据不存在
 */
public class AppMetadataNotExistException extends AbstractException {

	private static final long serialVersionUID = 1L;

	public AppMetadataNotExistException(String appNumber) {
		super(appNumber, null);
	}
}
