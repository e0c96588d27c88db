// Stand-in of the host platform (kd.bos): just what the plug-in and the example host call.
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
