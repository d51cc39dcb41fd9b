// Stand-in of the platform: a control of a page, bound to the view that asked for it.
package kd.bos.form.control;

import kd.bos.form.AbstractFormView;

public class Control {

    private String key;

    protected AbstractFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setView(AbstractFormView view) {
        this.view = view;
    }
}
