// Stand-in for the host platform's flex (auxiliary property) QingMeta field; its inner fields are the flex properties.
package kd.bos.entity.qing;

import kd.bos.dataentity.entity.LocaleString;

public class FlexField extends ComplexField {

    public FlexField(String entity, String key, LocaleString name, int fieldType, String refEntity) {
        super(entity, key, name, fieldType, refEntity);
    }
}
