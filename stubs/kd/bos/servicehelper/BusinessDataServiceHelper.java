// Stand-in of the host platform (kd.bos).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** The stored bills in memory: entity name -> pk -> bill. */
    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    public static Map<Object, DynamicObject> entity(String entityName) {
        return STORE.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
    }

    /**
     * Ignores fields and returns whole copies, whereas the platform loads only the listed fields.
     */
    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        stored:
        for (DynamicObject object : entity(entityName).values()) {
            for (QFilter filter : filters) {
                if (!filter.matches(object)) {
                    continue stored;
                }
            }
            found.add(object.copy());
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String fields) {
        DynamicObject object = entity(entityName).get(pk);
        return object == null ? null : object.copy();
    }
}
