// Stand-in for the host platform's ORM query filter: property, compare operator, value, and further filters joined by and / or.
package kd.bos.orm.query;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    /** Further filters, each joined by "and" or "or" to what stands before it, read left to right. */
    private final List<Map.Entry<String, QFilter>> nests = new ArrayList<Map.Entry<String, QFilter>>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new AbstractMap.SimpleEntry<String, QFilter>("and", filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new AbstractMap.SimpleEntry<String, QFilter>("or", filter));
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<Map.Entry<String, QFilter>> getNests() {
        return nests;
    }
}
