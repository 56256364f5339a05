/*
 * Holds the int sub error codes that the exceptions in this package give their base classes. The
 * class has no access modifier, so these constants can be named only from inside this package.
 */
package kd.bos.mservice.abi.data.exception;

/**
 * These static final int constants are compile-time constants, so Java inlines their values into
 * each class that uses them. Changing a value therefore means recompiling those classes.
 */
class ErrorCode {

	/** 获取具备导数据权限实体接口异常 */
	public static final int USABLE_ENTITIES_INFO_API = 1;
	/** 解析具备导数据权限实体接口异常 */
	public static final int USABLE_ENTITIES_INFO_PARSE = 2;
	/** 实体解析异常 */
	public static final int ENTITY_PARSE = 4;
	/** 实体不存在或已删除 */
	public static final int ENTITY_NOT_EXIST = 5;
	/** 数据源连通性检查异常 */
	public static final int DB_CONNECTION_CHECK_EXCEPTION = 6;
	/** 调用实体解析接口，ERPCloudMDDService Not Found */
	public static final int NOT_FOUND_ERPCLOUDMDDSERVICE_EXCEPTION = 7;
	/** 调用实体解析接口，ERPCloudMDDService 初始化异常 */
	public static final int ERPCLOUDMDDSERVICE_INITIAIZE_EXCEPTION = 8;
	/** 调用ERPCloudMDDService API接口异常 */
	public static final int ERPCLOUDMDD_API_EXCEPTION = 8;
	/** 调用ERPCloudMDDService接口，应用/服务返回业务异常 */
	public static final int ERPCLOUDMDD_BIZ_EXCEPTION = 9;
	/** 创建实体后处理器实例异常 */
	public static final int ENTITY_POSTPROCESSOR_INSTANCE_EXCEPTION = 10;
	/** 由于应用相关原因（如应用不存在、云被禁用）导致的异常 */
	public static final int DATACENTER_APP_EXCEPTION = 11;

}
