// Stand-in for the host platform's field handle.
package kd.bos.entity.property;

public interface IFieldHandle {

    boolean isSupportQingAnalysis();
}
