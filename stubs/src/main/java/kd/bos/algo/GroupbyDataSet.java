// Stand-in for the host platform's grouped data set.
package kd.bos.algo;

public interface GroupbyDataSet {

    GroupbyDataSet agg(CustomAggFunction<?> function, String expression, String alias);

    DataSet finish();
}
