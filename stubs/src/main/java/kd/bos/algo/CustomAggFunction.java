// Stand-in for the host platform's custom aggregate function of the data set engine.
package kd.bos.algo;

public abstract class CustomAggFunction<T> {

    private final String name;

    private final DataType resultType;

    public CustomAggFunction(String name, DataType resultType) {
        this.name = name;
        this.resultType = resultType;
    }

    public abstract T newAggValue();

    public abstract T addValue(T aggValue, Object value);

    public abstract T combineAggValue(T aggValue1, T aggValue2);

    public abstract Object getResult(T aggValue);
}
