// Stand-in of the platform: the root container of a page.
package kd.bos.form.container;

public class FormRoot extends Container {
}
