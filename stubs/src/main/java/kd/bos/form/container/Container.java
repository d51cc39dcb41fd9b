// Stand-in of the platform: a control that holds other controls and takes click listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();

    private final List<AbstractFormPlugin> clickListeners = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    public void addClickListener(AbstractFormPlugin listener) {
        clickListeners.add(listener);
    }

    /**
     * The client's click: each listener gets it with this control as the source.
     */
    public void fireClick() {
        for (AbstractFormPlugin listener : clickListeners) {
            listener.click(new EventObject(this));
        }
    }
}
