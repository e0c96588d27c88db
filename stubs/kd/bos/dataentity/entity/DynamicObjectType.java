// Stand-in of the host platform (kd.bos).
package kd.bos.dataentity.entity;

public class DynamicObjectType {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
