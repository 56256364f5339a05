// Stand-in for the host platform's analysis field of an entity type.
package kd.bos.entity.qing;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AnalysisField {

    private final String fullFieldName;

    private final IDataEntityProperty fieldProp;

    private final String refEntityId;

    private final IDataEntityProperty srcFieldProp;

    private final IDataEntityProperty refProp1;

    public AnalysisField(String fullFieldName, IDataEntityProperty fieldProp, String refEntityId,
                         IDataEntityProperty srcFieldProp, IDataEntityProperty refProp1) {
        this.fullFieldName = fullFieldName;
        this.fieldProp = fieldProp;
        this.refEntityId = refEntityId;
        this.srcFieldProp = srcFieldProp;
        this.refProp1 = refProp1;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    public IDataEntityProperty getRefProp1() {
        return refProp1;
    }
}
