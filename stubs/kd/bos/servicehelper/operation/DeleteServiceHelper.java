// Stand-in of the host platform (kd.bos).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {
    public static void delete(DynamicObjectType type, Object[] pks) {
        for (Object pk : pks) {
            BusinessDataServiceHelper.entity(type.getName()).remove(pk);
        }
    }
}
