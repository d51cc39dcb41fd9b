// Stand-in of the platform: the metadata of a flex panel; its control holds its children's controls.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {

    private final List<ControlAp> items = new ArrayList<>();

    public List<ControlAp> getItems() {
        return items;
    }

    public void setDirection(String direction) {
        properties.put("direction", direction);
    }

    public void setGrow(int grow) {
        properties.put("grow", grow);
    }

    public void setBackColor(String backColor) {
        properties.put("backColor", backColor);
    }

    public void setAlignItems(String alignItems) {
        properties.put("alignItems", alignItems);
    }

    public void setJustifyContent(String justifyContent) {
        properties.put("justifyContent", justifyContent);
    }

    public void setClickable(boolean clickable) {
        properties.put("clickable", clickable);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        List<Object> children = new ArrayList<>();
        for (ControlAp item : items) {
            children.add(item.createControl());
        }
        control.put("items", children);
        return control;
    }
}
