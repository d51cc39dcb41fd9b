// Stand-in of the platform: a query condition, "=" or "in"; values are compared as strings.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Map;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * Whether a row of the data meets this condition.
     */
    public boolean test(Map<String, Object> row) {
        String actual = String.valueOf(row.get(property));
        if ("in".equals(cp)) {
            for (Object each : (Collection<?>) value) {
                if (String.valueOf(each).equals(actual)) {
                    return true;
                }
            }
            return false;
        }
        return String.valueOf(value).equals(actual);
    }
}
