// Stand-in of the platform: a tab control whose listeners hear which tab page is selected.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {

    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    /**
     * The client's select of a tab page.
     */
    public void select(String tabKey) {
        for (TabSelectListener listener : tabSelectListeners) {
            listener.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}
