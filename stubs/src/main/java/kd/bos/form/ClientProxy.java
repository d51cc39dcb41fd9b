// Stand-in of the platform: the client proxy of a view; each call is queued on the view.
package kd.bos.form;

public class ClientProxy {

    private final AbstractFormView view;

    public ClientProxy(AbstractFormView view) {
        this.view = view;
    }

    public void addAction(String name, Object param) {
        view.queueAction("addAction", "name", name, "param", param);
    }

    public void invokeControlMethod(String key, String methodName, Object... args) {
        view.queueAction("invokeControlMethod", "key", key, "methodName", methodName, "args", args);
    }

    public void focusCell(String key, int row, String fieldKey) {
        view.queueAction("focusCell", "key", key, "row", row, "fieldKey", fieldKey);
    }
}
