package kd.bos.mservice.abi.macro;

import com.kingdee.abi.macro.domain.DesignTimeMacroRegister;

/**
 * SQL宏变量设计时SQL语句解析服务
 */
public class DBCenterSourceMacroRefCollector implements DesignTimeMacroRegister.IBizMetaSourceRefCollector {
}
