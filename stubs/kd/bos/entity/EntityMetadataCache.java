// Stand-in of the host platform (kd.bos).
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectType;

public class EntityMetadataCache {
    public static DynamicObjectType getDataEntityType(String name) {
        return new DynamicObjectType(name);
    }
}
