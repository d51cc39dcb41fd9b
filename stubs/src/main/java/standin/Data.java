// Stand-in: the in-memory data (stubs/data.json) that the platform and insight-server stand-ins read.
package standin;

import com.alibaba.fastjson.JSONObject;

public final class Data {

    private static JSONObject current = new JSONObject();

    private Data() {
    }

    public static void load(JSONObject data) {
        current = data;
    }

    /**
     * A top-level section: user, images, entities, forms or schemes; empty when missing.
     */
    public static JSONObject section(String name) {
        JSONObject section = current.getJSONObject(name);
        return section == null ? new JSONObject() : section;
    }

    public static JSONObject user() {
        return section("user");
    }

    public static JSONObject entity(String number) {
        return number == null ? null : section("entities").getJSONObject(number);
    }

    public static JSONObject form(String formId) {
        return formId == null ? null : section("forms").getJSONObject(formId);
    }

    /**
     * A form's entity is its "entity", else the form id.
     */
    public static String formEntity(String formId) {
        JSONObject form = form(formId);
        return form != null && form.getString("entity") != null ? form.getString("entity") : formId;
    }
}
