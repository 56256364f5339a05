package kd.bos.mservice.abi.macro;

/**
 * 宏变量引用数据库的被引用详情服务
 */
public class DBRefDetailProvider {
}
