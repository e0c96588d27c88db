// Stand-in of the host platform (kd.bos).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            BusinessDataServiceHelper.entity(object.getDataEntityType().getName())
                .put(object.getPkValue(), object.copy());
        }
    }
}
