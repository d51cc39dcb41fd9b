// Stand-in of the platform: the primary key property of an entity.
package kd.bos.entity;

public class PrimaryKeyProperty {

    private final String name;

    private final Class<?> propertyType;

    public PrimaryKeyProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }
}
