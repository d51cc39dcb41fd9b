// Stand-in of the platform: the metadata of a control; createControl() gives the properties set.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public abstract class ControlAp {

    protected final Map<String, Object> properties = new LinkedHashMap<>();

    public void setKey(String key) {
        properties.put("key", key);
    }

    public void setWidth(LocaleString width) {
        properties.put("width", String.valueOf(width));
    }

    public void setCustomeStyles(String customeStyles) {
        properties.put("customeStyles", customeStyles);
    }

    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(properties);
    }
}
