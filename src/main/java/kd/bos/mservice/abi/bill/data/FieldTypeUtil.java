/*
 * Translates field type codes between the QingFieldType numbering and the DataType and
 * DesigningDataType enums. Two static maps, filled once in the static block, hold the two
 * directions of the same six pairs, so adding a type means updating both. The design-time mapping
 * does not use the maps; it is a separate switch over raw integer codes.
 */
package kd.bos.mservice.abi.bill.data;

import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.datasource.meta.DataType;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.qing.QingFieldType;

public class FieldTypeUtil
{
    /**
     * Keyed by QingFieldType.toNumber() values; changeQingFieldTypeToDataType reads it.
     */
    private  static  Map<Integer,DataType> relatedDataType = new HashMap<>();
    /**
     * Inverse of relatedDataType; getQingFieldType reads it.
     */
    private  static  Map<DataType,Integer> dataTypeToQIngFieldType = new HashMap<>();
    static
    {
        relatedDataType.put(QingFieldType.String.toNumber(),DataType.STRING);
        relatedDataType.put(QingFieldType.Number.toNumber(),DataType.NUMBER);
        relatedDataType.put(QingFieldType.Int.toNumber(),DataType.INT);
        relatedDataType.put(QingFieldType.DateTime.toNumber(),DataType.DATETIME);
        relatedDataType.put(QingFieldType.Date.toNumber(),DataType.DATE);
        relatedDataType.put(QingFieldType.Boolean.toNumber(),DataType.BOOLEAN);

        dataTypeToQIngFieldType.put(DataType.STRING,QingFieldType.String.toNumber());
        dataTypeToQIngFieldType.put(DataType.NUMBER,QingFieldType.Number.toNumber());
        dataTypeToQIngFieldType.put(DataType.INT,QingFieldType.Int.toNumber());
        dataTypeToQIngFieldType.put(DataType.DATETIME,QingFieldType.DateTime.toNumber());
        dataTypeToQIngFieldType.put(DataType.DATE,QingFieldType.Date.toNumber());
        dataTypeToQIngFieldType.put(DataType.BOOLEAN,QingFieldType.Boolean.toNumber());
    }

    /**
     * 根据数据类型返回设计态数据类型
     * @param fieldType  数据类型
     * @return  DesigningDataType
     */
    public static DesigningDataType getDesignDataType(int fieldType)
    {
        DesigningDataType dataType = DesigningDataType.STRING;
        // Several codes collapse onto one result. 2 and 3 both give NUMBER, and 4 and 5 both give
        // DATETIME. 1, 6 and any unlisted code give STRING.
        switch (fieldType)
        {
            case 1:
                dataType = DesigningDataType.STRING;
                break;
            case 2:
                dataType = DesigningDataType.NUMBER;
                break;
            case 3:
                dataType = DesigningDataType.NUMBER;
                break;
            case 4:
                dataType = DesigningDataType.DATETIME;
                break;
            case 5:
                dataType = DesigningDataType.DATETIME;
                break;
            case 6:
                dataType = DesigningDataType.STRING;
                break;
            default:
                dataType = DesigningDataType.STRING;
        }

        return dataType;
    }

    public static  int getQingFieldType(DataType dataType)
    {
        return  dataTypeToQIngFieldType.get(dataType);
    }

    public  static DataType  changeQingFieldTypeToDataType(int iQingFieldType){
        DataType dataType = relatedDataType.get(iQingFieldType);
        if(null==dataType){
            // Codes outside the six registered QingFieldType values raise an exception instead of
            // returning null.
            throw new RuntimeException("unknow QingFieldType: "+iQingFieldType);
        }
        return dataType;
    }
}
