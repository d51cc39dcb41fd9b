// Stand-in of the platform: loads a row of the host's data by its primary key.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityNumber, String selectProperties) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        if (type == null) {
            return null;
        }
        return QueryServiceHelper.queryOne(entityNumber, selectProperties,
                new QFilter(type.getPrimaryKey().getName(), "=", pk).toArray());
    }
}
