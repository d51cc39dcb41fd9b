// Stand-in: a page open in the host: id, form, page cache, controls, model, plug-ins and their view.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.PageCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;

public class Page {

    public final Host host;

    public final String id;

    public final PageCache cache = new PageCache();

    public final Map<String, Control> controls = new HashMap<>();

    public final FormRoot root = new FormRoot();

    public final List<AbstractFormPlugin> plugins = new ArrayList<>();

    public final FormView view;

    public IDataModel model;

    /** The last confirm shown on the page, until it is answered. */
    public ConfirmCallBackListener confirmListener;

    public String confirmValue;

    Page(Host host, String id, JSONObject form) {
        this.host = host;
        this.id = id;
        this.view = new FormView(this);
        JSONObject rootData = form.getJSONObject("controls");
        if (rootData != null) {
            root.setKey(rootData.getString("key"));
            controls.put(root.getKey(), root);
            addItems(root, rootData.getJSONArray("items"));
        }
    }

    private void addItems(Container container, JSONArray items) {
        if (items == null) {
            return;
        }
        for (Object each : items) {
            JSONObject item = (JSONObject) each;
            Control control = createControl(item);
            control.setKey(item.getString("key"));
            container.getItems().add(control);
            controls.put(control.getKey(), control);
            if (control instanceof Container) {
                addItems((Container) control, item.getJSONArray("items"));
            }
        }
    }

    private static Control createControl(JSONObject item) {
        switch (String.valueOf(item.getString("type"))) {
            case "container":
                return new Container();
            case "tab":
                return new Tab();
            case "custom":
                return new CustomControl();
            case "entrygrid":
                return new EntryGrid(item.getIntValue("pageRow"));
            default:
                return new Control();
        }
    }
}
