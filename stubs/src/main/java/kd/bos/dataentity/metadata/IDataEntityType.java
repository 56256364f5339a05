// Stand-in for the host platform's data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
}
