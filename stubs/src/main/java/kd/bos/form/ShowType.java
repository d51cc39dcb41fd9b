// Stand-in of the platform: where a form is shown.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal, Floating
}
