/*
 * Adds a merged cell region for Excel export through POI's addMergedRegionUnsafe, which skips
 * addMergedRegion's overlap checks, and returns the new region's index.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.strategy.excel.IExcelCustomStrategy;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

public class COSMICExcelCustomStrategyImpl implements IExcelCustomStrategy {
    @Override
    public int addMergedRegion(Sheet sheet, CellRangeAddress cellRangeAddress) {
        return sheet.addMergedRegionUnsafe(cellRangeAddress);
    }

    @Override
    public String getId() {
        return IExcelCustomStrategy.class.getName();
    }
}
