// Stand-in for the host platform's data set (forward-only rows with a row meta).
package kd.bos.algo;

public interface DataSet {

    RowMeta getRowMeta();

    boolean hasNext();

    Row next();

    GroupbyDataSet groupBy(String[] groupKeys);

    JoinDataSet join(DataSet other, JoinType joinType);
}
