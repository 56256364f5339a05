/*
 * Base for the business data source exceptions in this package. Each of its four constructors
 * passes a message, a cause or both, together with an int sub error code, unchanged to
 * AbstractBizSourceException.
 */
package kd.bos.mservice.abi.data.exception;

import com.kingdee.abi.data.exception.AbstractBizSourceException;

/**
 * 业务类数据源异常的基类；<br>
 * 构造参数subErrorCode为int类型，需要由调用方指定合适值（见ErrorCode）。
 */
public abstract class AbstractERPCloudBizSourceException extends AbstractBizSourceException {

	private static final long serialVersionUID = -7748802962255692607L;

	/**
	 * Used when there is neither a message nor a cause, as in ERPEntityParseException's
	 * no-argument constructor.
	 */
	public AbstractERPCloudBizSourceException(int subErrorCode) {
		super(subErrorCode);
	}

	public AbstractERPCloudBizSourceException(String message, Throwable cause, int subErrorCode) {
		super(message, cause, subErrorCode);
	}

	public AbstractERPCloudBizSourceException(String message, int subErrorCode) {
		super(message, subErrorCode);
	}

	public AbstractERPCloudBizSourceException(Throwable cause, int subErrorCode) {
		super(cause, subErrorCode);
	}
}
