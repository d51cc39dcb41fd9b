// Stand-in of the platform: entity metadata read from the host's data; null for an unknown entity.
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import standin.Data;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String number) {
        JSONObject entity = Data.entity(number);
        if (entity == null) {
            return null;
        }
        Class<?> primaryKeyType = "string".equalsIgnoreCase(entity.getString("pk")) ? String.class : long.class;
        if (entity.getBooleanValue("basedata")) {
            return new BasedataEntityType(number, entity.getString("appId"), primaryKeyType, entity.getString("orgField"));
        }
        return new MainEntityType(number, entity.getString("appId"), primaryKeyType, entity.getString("orgField"));
    }
}
