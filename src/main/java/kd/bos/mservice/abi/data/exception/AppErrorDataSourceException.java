/*
 * Turns application-level failures into data source exceptions that all carry
 * ErrorCode.DATACENTER_APP_EXCEPTION. getAppException checks the runtime type of an exception from
 * kd.bos.mservice.abi.common.exception, builds the same-named nested class here with the given
 * application number, and returns UnknownAppException for any other type. Each nested class passes
 * a message key and Chinese default text to Messages.getMLS, then puts the application number at
 * %s.
 */
package kd.bos.mservice.abi.data.exception;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.data.exception.AbstractBizSourceException;

/**
 * 由于应用相关原因（如应用不存在、云被禁用）导致的异常
 */
public abstract class AppErrorDataSourceException extends AbstractBizSourceException {

	private static final long serialVersionUID = -7688406507396265784L;

	/**
	 * This is the only constructor, so every subclass shares one sub error code and differs only
	 * in its message.
	 */
	public AppErrorDataSourceException(String message) {
		super(message, ErrorCode.DATACENTER_APP_EXCEPTION);
	}

	/**
	 * <pre>
	 * 应用“123”不存在或已被删除。
	 * </pre>
	 */
	public static class AppNotExistException extends AppErrorDataSourceException {
		public AppNotExistException(String appNumber) {
			super(String.format(Messages.getMLS("appNotExist", "应用“%s”不存在或已被删除。",
					Messages.ProjectName.MSERVICE_ABI), appNumber));
		}
	}

	/**
	 * <pre>
	 * 应用“123”所在云被禁用，请联系管理员启用。
	 * </pre>
	 */
	public static class AppCloudDisabledException extends AppErrorDataSourceException {
		public AppCloudDisabledException(String appNumber) {
			super(String.format(Messages.getMLS("appCloudDisabled", "应用“%s”所在云被禁用，请联系管理员启用。",
					Messages.ProjectName.MSERVICE_ABI), appNumber));
		}
	}

	/**
	 * <pre>
	 * 应用“123”被禁用，请联系管理员启用。
	 * </pre>
	 */
	public static class AppDisabledException extends AppErrorDataSourceException {
		public AppDisabledException(String appNumber) {
			super(String.format(Messages.getMLS("appDisabled", "应用“%s”被禁用，请联系管理员启用。",
					Messages.ProjectName.MSERVICE_ABI), appNumber));
		}
	}

	/**
	 * <pre>
	 * 应用“123”不存在或已被删除。
	 * </pre>
	 */
	public static class AppMetadataNotExistException extends AppErrorDataSourceException {
		/**
		 * Uses its own key, appNoMetadata, although its default text matches
		 * AppNotExistException's.
		 */
		public AppMetadataNotExistException(String appNumber) {
			super(String.format(Messages.getMLS("appNoMetadata", "应用“%s”不存在或已被删除。",
					Messages.ProjectName.MSERVICE_ABI), appNumber));
		}
	}

	public static class UnknownAppException extends AppErrorDataSourceException {
		public UnknownAppException() {
			// The message is a fixed English string that is not looked up through Messages and has
			// no application number.
			super("unknown App Exception");
		}
	}

	/**
	 * The order of the instanceof checks decides the result if a type matches more than one
	 * branch. A null e fails every check and yields UnknownAppException.
	 */
	public static AppErrorDataSourceException getAppException(AbstractException e, String appNumber) {
		if (e instanceof kd.bos.mservice.abi.common.exception.AppCloudDisabledException) {
			return new AppCloudDisabledException(appNumber);
		} else if (e instanceof kd.bos.mservice.abi.common.exception.AppDisabledException) {
			return new AppDisabledException(appNumber);
		} else if (e instanceof kd.bos.mservice.abi.common.exception.AppMetadataNotExistException) {
			return new AppMetadataNotExistException(appNumber);
		} else if (e instanceof kd.bos.mservice.abi.common.exception.AppNotExistException) {
			return new AppNotExistException(appNumber);
		} else {
			return new UnknownAppException();
		}
	}
}
