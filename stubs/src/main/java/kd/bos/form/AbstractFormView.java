// Stand-in of the platform: a view on an open page of the host, with its own list of queued client actions.
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import standin.Page;

public abstract class AbstractFormView {

    protected final Page page;

    private final List<Object> actions = new ArrayList<>();

    private final ClientProxy clientProxy = new ClientProxy(this);

    protected AbstractFormView(Page page) {
        this.page = page;
    }

    public String getPageId() {
        return page.id;
    }

    public PageCache getPageCache() {
        return page.cache;
    }

    public IDataModel getModel() {
        return page.model;
    }

    /**
     * A key that is not among the page's controls is offered to the page's plug-ins. The control
     * found is bound to this view, so its actions land in this view's list.
     */
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = page.controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            for (AbstractFormPlugin plugin : page.plugins) {
                plugin.onGetControl(args);
            }
            control = args.getControl();
        }
        if (control != null) {
            control.setView(this);
        }
        return (T) control;
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        queueAction("updateControlMetadata", "key", key, "metadata", metadata);
    }

    public ClientProxy getClientProxy() {
        return clientProxy;
    }

    public List<Object> getActionResult() {
        return actions;
    }

    /**
     * A new view on an open page, with its own action list; null for a page that is not open.
     */
    public AbstractFormView getViewNoPlugin(String pageId) {
        Page other = page.host.getPage(pageId);
        return other == null ? null : new FormView(other);
    }

    /**
     * Gives the parameter the next page id when it has none and opens that page with the form's
     * controls when the data holds the form. No plug-in runs.
     */
    public void showForm(FormShowParameter parameter) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(page.host.nextPageId());
        }
        page.host.register(parameter.getPageId(), parameter.getFormId());
        queueAction("showForm", "parameter", parameter);
    }

    public void showTipNotification(String message) {
        queueAction("showTipNotification", "message", message);
    }

    public void showErrorNotification(String message) {
        queueAction("showErrorNotification", "message", message);
    }

    public void openUrl(String url) {
        queueAction("openUrl", "url", url);
    }

    public void setVisible(Boolean visible, String... keys) {
        queueAction("setVisible", "visible", visible, "keys", keys);
    }

    /**
     * Kept on the page until the host answers it.
     */
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions, String customValue) {
        page.confirmListener = listener;
        page.confirmValue = customValue;
        queueAction("showConfirm", "message", message, "detail", detail, "options", options,
                "callBackId", listener.getCallBackId(), "customValue", customValue);
    }

    /**
     * Queues a client action: a map with "a" = the member's name, then its arguments by name.
     */
    public void queueAction(String name, Object... namesAndValues) {
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("a", name);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            action.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        actions.add(action);
    }
}
