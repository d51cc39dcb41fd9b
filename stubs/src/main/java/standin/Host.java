// Stand-in of the platform that loads the plug-ins and of the browser client: the runner (the start).
// It loads the data, then takes one command a line (open, event, tab, op, confirm, click) and prints
// every client action queued on the current page, one JSON object a line.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

public class Host {

    private static final SerializeConfig FIELDS = new SerializeConfig(true);

    private final Map<String, Page> pages = new HashMap<>();

    private int pageCount;

    private Page current;

    public Host(JSONObject data) {
        Data.load(data);
        InsightServer server = new InsightServer();
        DispatchServiceHelper.register("IDISchemaParallelService", server);
        DispatchServiceHelper.register("IDISchemaResultQueryService", server);
        DispatchServiceHelper.register("IDISchemaService", server);
    }

    /** The data of a data file, its keys in the file's order. */
    public static JSONObject read(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        return JSON.parseObject(text, Feature.OrderedField);
    }

    public static void main(String[] args) throws IOException {
        Host host = new Host(read(args.length > 0 ? args[0] : "stubs/data.json"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            for (String out : host.run(line)) {
                System.out.println(out);
            }
        }
    }

    /**
     * Runs one command; returns the lines printed for it. An exception prints "error: " and its
     * message, as the platform shows an error and keeps the page.
     */
    public List<String> run(String line) {
        List<String> out = new ArrayList<>();
        String error = null;
        try {
            command(line.trim(), out);
        } catch (Exception e) {
            error = "error: " + e.getMessage();
        }
        if (current != null) {
            for (Object action : current.view.getActionResult()) {
                out.add(JSON.toJSONString(action, FIELDS, SerializerFeature.DisableCircularReferenceDetect));
            }
            current.view.getActionResult().clear();
        }
        if (error != null) {
            out.add(error);
        }
        return out;
    }

    private void command(String line, List<String> out) throws Exception {
        String[] parts = line.split(" +");
        switch (parts[0]) {
            case "":
                break;
            case "open":
                open(parts, out);
                break;
            case "event":
                String[] event = line.split(" +", 4);
                for (AbstractFormPlugin plugin : current.plugins) {
                    plugin.customEvent(new CustomEventArgs(current.view, event[1], event[2], event.length > 3 ? event[3] : null));
                }
                break;
            case "tab":
                Tab tab = current.view.getControl(parts[1]);
                tab.select(parts[2]);
                break;
            case "op":
                List<Object> pks = parts.length > 2 ? Collections.singletonList(parts[2]) : Collections.emptyList();
                for (AbstractFormPlugin plugin : current.plugins) {
                    // Every "op" command reaches the plug-ins as a successful operation, with the
                    // optional primary key as the only success key. No operation is actually run.
                    // On the platform, afterDoOperation follows the real operation, whose result
                    // may be a failure.
                    plugin.afterDoOperation(new AfterDoOperationEventArgs(current.view, parts[1], new OperationResult(true, pks)));
                }
                break;
            case "confirm":
                ConfirmCallBackListener listener = current.confirmListener;
                if (listener == null) {
                    throw new IllegalStateException("no confirm to answer");
                }
                current.confirmListener = null;
                MessageBoxResult result = "yes".equalsIgnoreCase(parts[1]) ? MessageBoxResult.Yes : MessageBoxResult.No;
                listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(current.view, listener.getCallBackId(), result, current.confirmValue));
                break;
            case "click":
                Container control = current.view.getControl(parts[1]);
                if (control == null) {
                    throw new IllegalArgumentException("no control " + parts[1]);
                }
                control.fireClick();
                break;
            default:
                throw new IllegalArgumentException("unknown command " + parts[0]);
        }
    }

    /**
     * open FORM [PK|-] [key=value ...]
     */
    private void open(String[] parts, List<String> out) throws Exception {
        JSONObject form = Data.form(parts[1]);
        if (form == null) {
            throw new IllegalArgumentException("no form " + parts[1]);
        }
        Page page = register(nextPageId(), parts[1]);
        String pk = parts.length > 2 && !"-".equals(parts[2]) ? parts[2] : null;
        for (int i = 3; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            page.cache.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
        }
        String entityNumber = Data.formEntity(parts[1]);
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        DynamicObject row = type == null ? null
                : pk == null ? new DynamicObject(type, new HashMap<>(Collections.singletonMap(type.getPrimaryKey().getName(), 0)))
                : BusinessDataServiceHelper.loadSingle(pk, entityNumber, null);
        page.model = new IDataModel() {
            @Override
            public DynamicObject getDataEntity() {
                return row;
            }

            @Override
            public MainEntityType getDataEntityType() {
                return type;
            }
        };
        for (Object className : form.getJSONArray("plugins")) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName((String) className).newInstance();
            plugin.setView(page.view);
            page.plugins.add(plugin);
        }
        current = page;
        out.add("page " + page.id);
        // Only initialize, then afterCreateNewData (for new data), then afterBindData are raised.
        // Other lifecycle events that the platform raises while opening a form, such as
        // registerListener and beforeBindData, are never called on the plug-ins here.
        for (AbstractFormPlugin plugin : page.plugins) {
            plugin.initialize();
        }
        if (pk == null) {
            for (AbstractFormPlugin plugin : page.plugins) {
                plugin.afterCreateNewData(new EventObject(page.view));
            }
        }
        for (AbstractFormPlugin plugin : page.plugins) {
            plugin.afterBindData(new EventObject(page.view));
        }
    }

    public String nextPageId() {
        return "page-" + (++pageCount);
    }

    /**
     * Opens a page of the form under the id when the data holds the form; null when it does not.
     */
    public Page register(String pageId, String formId) {
        JSONObject form = Data.form(formId);
        if (form == null) {
            return null;
        }
        Page page = new Page(this, pageId, form);
        pages.put(pageId, page);
        return page;
    }

    public Page getPage(String pageId) {
        return pages.get(pageId);
    }
}
