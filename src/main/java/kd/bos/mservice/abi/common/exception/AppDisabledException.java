/*
 * Built from the app number alone; null is passed as the second argument to AbstractException.
 */
package kd.bos.mservice.abi.common.exception;

import com.kingdee.abi.common.exception.AbstractException;

/**
 * 应用被禁用
 */
public class AppDisabledException extends AbstractException {

	private static final long serialVersionUID = 1L;

	public AppDisabledException(String appNumber) {
		super(appNumber, null);
	}
}
