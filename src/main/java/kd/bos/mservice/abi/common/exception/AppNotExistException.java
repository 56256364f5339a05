/*
 * Passes the app number and a null second argument up to AbstractException; no other state is
 * kept.
 */
package kd.bos.mservice.abi.common.exception;

import com.kingdee.abi.common.exception.AbstractException;

/**
 * 应用不存在或已被删除
 */
public class AppNotExistException extends AbstractException {

	private static final long serialVersionUID = 1L;

	public AppNotExistException(String appNumber) {
		super(appNumber, null);
	}
}
