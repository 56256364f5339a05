/*
 * Adapts a kd.bos.algo DataSet to the IQingUniteDataSet row-reading contract. next moves a cursor
 * and keeps the current Row, and the readColumnData overloads read one field from that row,
 * converting it by the requested DataType. The row metadata is taken once at construction and
 * serves both the index-to-name lookup and the field-existence check. A read touches the stored
 * row, so next must have returned true before any read.
 */
package kd.bos.mservice.abi.data.domain.dataset;

import com.kingdee.abi.data.domain.source.dataset.IQingUniteDataSet;
import com.kingdee.abi.datasource.meta.DataType;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class COSMICEntityDataSet implements IQingUniteDataSet {

    private DataSet ds;

    private RowMeta rowMeta;

    private Row currentRow;

    public COSMICEntityDataSet(DataSet ds) {
        this.ds = ds;
        this.rowMeta = ds.getRowMeta();
    }

    @Override
    public boolean next() {
        if (ds.hasNext()) {
            currentRow = ds.next();
            return true;
        }

        return false;
    }

    @Override
    public Object readColumnData(int columnIndex, DataType dataType) {
        // The index is turned into a field name through the row metadata, and the call then goes
        // to the name-based overload, so both overloads share one conversion.
        String fieldName = rowMeta.getFieldName(columnIndex);
        return readColumnData(fieldName, dataType);
    }

    @Override
    public Object readColumnData(String columnName, DataType dataType) {

        if (null == dataType) {
            // With no requested type the value comes back exactly as the row holds it.
            return currentRow.get(columnName);
        }

        Object value = null;
        switch (dataType) {
            case DATE:
                value = currentRow.getDate(columnName);
                break;
            case DATETIME:
                value = currentRow.getTimestamp(columnName);
                break;
            case INT:
            case NUMBER:
                // INT and NUMBER columns are both returned as BigDecimal.
                value = currentRow.getBigDecimal(columnName);
                break; 
            default:
                // 布尔值转换为 "1"/"0"，其余按字符串读取
                value = currentRow.get(columnName);
                if (value instanceof Boolean) {
                    value = ((Boolean)value) ? "1":"0";                
                }else{
                    // Any value that is not a Boolean is read again through getString, so this
                    // branch returns a String.
                    value = currentRow.getString(columnName);
                }
                break;
        }

        return value;
    }

    
    public boolean checkFieldExist(String fieldName) {
        // The handler uses this to flag columns that the data set does not contain.
        return rowMeta.getField(fieldName,false)!=null;
    }

}
