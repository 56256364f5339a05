// Stand-in for the host platform's QingMeta: entry entities and columns of an entity.
package kd.bos.entity.qing;

import java.util.ArrayList;
import java.util.List;

public class QingMeta {

    private final List<EntryEntity> entryEntities = new ArrayList<EntryEntity>();

    private final List<Field> columns = new ArrayList<Field>();

    public List<EntryEntity> getEntryEntities() {
        return entryEntities;
    }

    public List<Field> getColumns() {
        return columns;
    }
}
