// Stand-in of the platform: the form view, which adds the root control of the page.
package kd.bos.mvc.form;

import kd.bos.form.AbstractFormView;
import kd.bos.form.container.FormRoot;
import standin.Page;

public class FormView extends AbstractFormView {

    public FormView(Page page) {
        super(page);
    }

    public FormRoot getRootControl() {
        return page.root;
    }
}
