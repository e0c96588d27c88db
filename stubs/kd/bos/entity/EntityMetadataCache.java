// Stand-in of the host platform (kd.bos): just what the plug-in and the example host call.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectType;

public class EntityMetadataCache {
    public static DynamicObjectType getDataEntityType(String name) {
        return new DynamicObjectType(name);
    }
}
