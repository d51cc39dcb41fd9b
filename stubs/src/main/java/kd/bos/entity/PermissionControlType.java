// Stand-in of the platform: how the rows of an entity are permission-checked: by org field or not.
package kd.bos.entity;

public class PermissionControlType {

    private final String dimension;

    private final String dataDimensionField;

    public PermissionControlType(String dimension, String dataDimensionField) {
        this.dimension = dimension;
        this.dataDimensionField = dataDimensionField;
    }

    public String getDimension() {
        return dimension;
    }

    public String getDataDimensionField() {
        return dataDimensionField;
    }
}
