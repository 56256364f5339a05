// Stand-in for the host platform's data entity property.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
