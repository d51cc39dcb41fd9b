// Stand-in of the platform: the metadata of a basedata entity.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType(String name, String appId, Class<?> primaryKeyType, String orgField) {
        super(name, appId, primaryKeyType, orgField);
    }
}
