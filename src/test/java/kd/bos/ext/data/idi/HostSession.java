package kd.bos.ext.data.idi;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import standin.Host;

/**
 * Runs command lines on the host runner over stubs/data.json and reads what it prints.
 */
public class HostSession {

    public static final String CURSOR = "#FFE97A";

    public static final String HIGH = "#FFFBCB";

    public static final String WHITE = "#FFF";

    public final Host host;

    public HostSession() {
        this(data());
    }

    public HostSession(JSONObject data) {
        host = new Host(data);
    }

    /** The data of stubs/data.json, to be changed by a test before it starts a session. */
    public static JSONObject data() {
        try {
            return Host.read("stubs/data.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the lines; the lines printed for them all. */
    public List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(host.run(line));
        }
        return out;
    }

    /** Runs "event customcontrolap ..." for each argument. */
    public List<String> panel(String... events) {
        List<String> out = new ArrayList<>();
        for (String event : events) {
            out.addAll(run("event customcontrolap " + event));
        }
        return out;
    }

    /** The printed actions queued by the member a. */
    public static List<JSONObject> actions(List<String> out, String a) {
        List<JSONObject> actions = new ArrayList<>();
        for (String line : out) {
            if (line.startsWith("{")) {
                JSONObject action = JSON.parseObject(line, Feature.OrderedField);
                if (a.equals(action.getString("a"))) {
                    actions.add(action);
                }
            }
        }
        return actions;
    }

    /** The one action queued by the member a. */
    public static JSONObject only(List<String> out, String a) {
        List<JSONObject> actions = actions(out, a);
        if (actions.size() != 1) {
            throw new AssertionError("one " + a + " expected in " + out);
        }
        return actions.get(0);
    }

    /** The actions of every sendDynamicFormAction addressed to the page, in order. */
    public static List<JSONObject> sent(List<String> out, String pageId) {
        List<JSONObject> actions = new ArrayList<>();
        for (JSONObject action : actions(out, "addAction")) {
            JSONObject param = action.getJSONObject("param");
            if ("sendDynamicFormAction".equals(action.getString("name")) && pageId.equals(param.getString("pageId"))) {
                actions.addAll(param.getJSONArray("actions").toJavaList(JSONObject.class));
            }
        }
        return actions;
    }

    /**
     * The last colour given to each place: a head field by its key, an entry cell as
     * "entry.field.row".
     */
    public static Map<String, String> colours(List<JSONObject> actions) {
        Map<String, String> colours = new HashMap<>();
        for (JSONObject action : actions) {
            if ("updateControlMetadata".equals(action.getString("a"))) {
                colours.put(action.getString("key"), action.getJSONObject("metadata").getString("bc"));
            } else if ("invokeControlMethod".equals(action.getString("a"))) {
                JSONObject cell = action.getJSONArray("args").getJSONArray(0).getJSONObject(0);
                colours.put(action.getString("key") + "." + cell.getString("c") + "." + cell.getString("r"),
                        cell.getJSONObject("s").getString("bc"));
            }
        }
        return colours;
    }

    /** The places that the actions give the cursor colour. */
    public static List<String> cursors(List<JSONObject> actions) {
        List<String> cursors = new ArrayList<>();
        for (Map.Entry<String, String> place : colours(actions).entrySet()) {
            if (CURSOR.equals(place.getValue())) {
                cursors.add(place.getKey());
            }
        }
        return cursors;
    }
}
