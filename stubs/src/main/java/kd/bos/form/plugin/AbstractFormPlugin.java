// Stand-in of the platform: the base of form plug-ins; it holds the view and its events do nothing.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.AbstractFormView;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;

public class AbstractFormPlugin {

    private AbstractFormView view;

    public void setView(AbstractFormView view) {
        this.view = view;
    }

    public AbstractFormView getView() {
        return view;
    }

    public PageCache getPageCache() {
        return view.getPageCache();
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void initialize() {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void customEvent(CustomEventArgs e) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }

    public void confirmCallBack(MessageBoxClosedEvent e) {
    }

    public void onGetControl(OnGetControlArgs e) {
    }

    public void click(EventObject evt) {
    }
}
