// Stand-in of the platform: a row of an entity, holding the fields that were read.
package kd.bos.dataentity.entity;

import java.util.Map;

import kd.bos.entity.MainEntityType;

public class DynamicObject {

    private final MainEntityType dataEntityType;

    private final Map<String, Object> values;

    public DynamicObject(MainEntityType dataEntityType, Map<String, Object> values) {
        this.dataEntityType = dataEntityType;
        this.values = values;
    }

    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    /**
     * The primary key in the type of the entity's primary key.
     */
    public Object getPkValue() {
        Object pk = values.get(dataEntityType.getPrimaryKey().getName());
        if (dataEntityType.getPrimaryKey().getPropertyType() == String.class) {
            return pk == null ? null : String.valueOf(pk);
        }
        return pk == null ? 0L : Long.valueOf(String.valueOf(pk));
    }

    public Object get(String property) {
        return values.get(property);
    }

    public String getString(String property) {
        Object value = values.get(property);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String property) {
        Object value = values.get(property);
        return value == null ? 0L : Long.parseLong(String.valueOf(value));
    }
}
