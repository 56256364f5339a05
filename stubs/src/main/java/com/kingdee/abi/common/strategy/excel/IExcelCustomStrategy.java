// Stand-in for the host platform's Excel export strategy.
package com.kingdee.abi.common.strategy.excel;

import com.kingdee.abi.common.strategy.ICustomStrategy;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

public interface IExcelCustomStrategy extends ICustomStrategy {

    int addMergedRegion(Sheet sheet, CellRangeAddress cellRangeAddress);
}
