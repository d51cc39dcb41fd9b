// Stand-in of the platform: queries over the rows of the host's data.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import standin.Data;

public class QueryServiceHelper {

    /**
     * The rows that meet every filter, with the primary key and the named fields (all fields when
     * none are named).
     */
    public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        JSONArray data = type == null ? null : Data.entity(entityNumber).getJSONArray("rows");
        if (data == null) {
            return rows;
        }
        String pkName = type.getPrimaryKey().getName();
        for (Object each : data) {
            JSONObject row = (JSONObject) each;
            boolean meets = true;
            for (QFilter filter : filters) {
                meets = meets && filter.test(row);
            }
            if (meets) {
                Map<String, Object> values = new LinkedHashMap<>();
                values.put(pkName, row.get(pkName));
                if (selectFields == null) {
                    values.putAll(row);
                } else {
                    for (String field : selectFields.split(",")) {
                        values.put(field.trim(), row.get(field.trim()));
                    }
                }
                rows.add(new DynamicObject(type, values));
            }
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityNumber, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityNumber, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityNumber, Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityNumber, null) != null;
    }
}
