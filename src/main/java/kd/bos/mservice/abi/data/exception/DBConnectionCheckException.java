/*
 * Reports a failed data source connectivity check as a DB connect exception with sub error code
 * DB_CONNECTION_CHECK_EXCEPTION.
 */
package kd.bos.mservice.abi.data.exception;

import com.kingdee.abi.data.exception.db.AbstractDBConnectException;

public class DBConnectionCheckException extends AbstractDBConnectException {

	private static final long serialVersionUID = -1010948270144911268L;

	public DBConnectionCheckException(String message) {
		super(message, ErrorCode.DB_CONNECTION_CHECK_EXCEPTION);
	}
}
