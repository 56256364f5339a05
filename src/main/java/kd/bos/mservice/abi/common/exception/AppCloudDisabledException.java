/*
 * Passes the app number and null to the AbstractException constructor; the app number is its only
 * input.
 */
package kd.bos.mservice.abi.common.exception;

import com.kingdee.abi.common.exception.AbstractException;

/**
 * 应用所在云被禁用
 */
public class AppCloudDisabledException extends AbstractException {

	private static final long serialVersionUID = 1L;

	public AppCloudDisabledException(String appNumber) {
		super(appNumber, null);
	}
}
