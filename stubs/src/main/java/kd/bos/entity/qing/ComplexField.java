// Stand-in for the host platform's complex QingMeta field: a field with inner fields.
package kd.bos.entity.qing;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class ComplexField extends Field {

    private final List<Field> innerFields = new ArrayList<Field>();

    public ComplexField(String entity, String key, LocaleString name, int fieldType, String refEntity) {
        super(entity, key, name, fieldType, refEntity);
    }

    public List<Field> getInnerFields() {
        return innerFields;
    }
}
