package kd.bos.mservice.abi.macro;

import com.kingdee.abi.data.model.runtime.compare.supplier.SQLMacroVarCompareApiSuppiler;

/**
 * SQL宏变量编译比较服务
 */
public class SQLMacroVarCompareProviderImpl implements SQLMacroVarCompareApiSuppiler.IMacroVarComparator {
}
