// Stand-in of the platform: the metadata of an entity: name, app, primary key and permission control.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public class MainEntityType implements IDataEntityType {

    private final String name;

    private final String appId;

    private final PrimaryKeyProperty primaryKey;

    private final PermissionControlType permissionControlType;

    public MainEntityType(String name, String appId, Class<?> primaryKeyType, String orgField) {
        this.name = name;
        this.appId = appId;
        this.primaryKey = new PrimaryKeyProperty("id", primaryKeyType);
        this.permissionControlType = new PermissionControlType(orgField == null ? null : "DIM_ORG", orgField);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public PrimaryKeyProperty getPrimaryKey() {
        return primaryKey;
    }

    public PermissionControlType getPermissionControlType() {
        return permissionControlType;
    }
}
