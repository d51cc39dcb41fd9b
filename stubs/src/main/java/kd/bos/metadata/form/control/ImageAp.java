// Stand-in of the platform: the metadata of an image.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp {

    public void setImageKey(String imageKey) {
        properties.put("imageKey", imageKey);
    }

    public void setHeight(LocaleString height) {
        properties.put("height", String.valueOf(height));
    }
}
