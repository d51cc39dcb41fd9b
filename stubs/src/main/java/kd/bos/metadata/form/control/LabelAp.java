// Stand-in of the platform: the metadata of a label.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    public void setName(LocaleString name) {
        properties.put("name", String.valueOf(name));
    }

    public void setFontSize(int fontSize) {
        properties.put("fontSize", fontSize);
    }

    public void setForeColor(String foreColor) {
        properties.put("foreColor", foreColor);
    }
}
