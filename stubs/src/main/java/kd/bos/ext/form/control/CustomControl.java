// Stand-in of the platform: a custom control; the data set on it goes to the client.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    public void setData(Object data) {
        view.queueAction("setData", "key", getKey(), "data", data);
    }
}
