package kd.bos.mservice.abi.macro;

import com.kingdee.abi.data.domain.macro.RuntimeMacroRegister;

/**
 * SQL宏变量执行逻辑
 */
public class MacroExecutorImpl implements RuntimeMacroRegister.IMacroExecutor {
}
