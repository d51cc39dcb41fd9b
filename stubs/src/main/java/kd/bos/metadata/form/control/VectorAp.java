// Stand-in of the platform: the metadata of a vector icon.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp {

    public void setfontClass(String fontClass) {
        properties.put("fontClass", fontClass);
    }
}
