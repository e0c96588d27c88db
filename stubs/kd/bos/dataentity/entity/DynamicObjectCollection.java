// Stand-in of the host platform (kd.bos): just what the plug-in and the example host call.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
