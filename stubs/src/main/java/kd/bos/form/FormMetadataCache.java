// Stand-in of the platform: form metadata read from the host's data.
package kd.bos.form;

import standin.Data;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(Data.formEntity(formId));
    }
}
