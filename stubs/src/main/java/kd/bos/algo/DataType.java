// Stand-in for the host platform's data set field type.
package kd.bos.algo;

public class DataType {

    /**
     * Only the string type exists in this stub, while the platform class also defines numeric,
     * date and other field types.
     */
    public static final DataType StringType = new DataType("String");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
