// Stand-in of the host platform (kd.bos).
package kd.bos.orm.query;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final Object value;

    /** Only the "=" comparison is called. */
    public QFilter(String property, String cp, Object value) {
        // cp is dropped, so filters test equality, unlike the platform's operator-aware QFilter.
        this.property = property;
        this.value = value;
    }

    public boolean matches(DynamicObject object) {
        Object actual = object.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        return Objects.equals(actual, value);
    }
}
