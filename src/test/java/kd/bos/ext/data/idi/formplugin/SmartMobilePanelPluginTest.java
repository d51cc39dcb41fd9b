/*
 * Opens the demo_mobile page with entity, bill and scheme parameters and checks the dynamicpanel
 * metadata built from the scheme summary, then the form opened by clicking it. The overview helper
 * fails unless exactly one updateControlMetadata is printed and it targets dynamicpanel. It
 * returns the first item of that panel, and item walks the nested items arrays by index.
 */
package kd.bos.ext.data.idi.formplugin;

import static kd.bos.ext.data.idi.HostSession.actions;
import static kd.bos.ext.data.idi.HostSession.only;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ext.data.idi.HostSession;

/**
 * Jobs 15-16: the mobile overview built from the scheme summary, and the insight form it opens.
 */
public class SmartMobilePanelPluginTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host.
     */
    private final HostSession session = new HostSession();

    private JSONObject overview(String schemeNumber) {
        List<String> out = session.run("open demo_mobile - entitynumber=demo_bill businesskey=1 schemenumber=" + schemeNumber);
        JSONObject update = only(out, "updateControlMetadata");
        assertEquals("dynamicpanel", update.getString("key"));
        return update.getJSONObject("metadata").getJSONArray("items").getJSONObject(0);
    }

    private static JSONObject item(JSONObject panel, int index) {
        return panel.getJSONArray("items").getJSONObject(index);
    }

    @Test
    public void theOverviewShowsTheSummaryAndOpensTheInsightForm() {
        JSONObject overview = overview("S001");
        assertEquals("overview", overview.getString("key"));
        assertEquals(true, overview.getBoolean("clickable"));
        // Item 0 of the overview is the left column, holding the image and then the summary text;
        // item 1 holds goresult.
        JSONObject left = item(overview, 0);
        assertEquals("/images/pc/emotion/krobot_100_100.png", item(left, 0).getString("imageKey"));
        assertEquals("3 checks raised a risk", item(left, 1).getString("name"));
        assertEquals("goresult", item(item(overview, 1), 0).getString("key"));

        JSONObject parameter = only(session.run("click overview"), "showForm").getJSONObject("parameter");
        assertEquals("idi_datainsight_mobile", parameter.getString("formId"));
        assertEquals("智能数据洞察", parameter.getString("caption"));
        assertEquals("Floating", parameter.getJSONObject("openStyle").getString("showType"));
        // The custom parameters pass on the entity, bill id and scheme number of the opened page.
        assertEquals(JSON.parseObject("{\"entitynumber\":\"demo_bill\",\"billid\":\"1\",\"schemenumber\":\"S001\"}"),
                parameter.getJSONObject("customParams"));
    }

    @Test
    public void aCommaListAsksForEachScheme() {
        // The empty segment between the commas is skipped, so two schemes give two summary lines
        // joined by a newline.
        String text = item(item(overview("S001,,S002"), 0), 1).getString("name");
        assertEquals(Arrays.asList("3 checks raised a risk", "1 check raised a risk"), Arrays.asList(text.split("\n")));
    }

    @Test
    public void anUnknownSchemeShowsTheErrorTextNotClickableWithoutArrow() {
        JSONObject overview = overview("S009");
        assertEquals(false, overview.getBoolean("clickable"));
        assertEquals("执行异常，请联系管理员", item(item(overview, 0), 1).getString("name"));
        // The right column has no items, so goresult is absent as well.
        assertEquals(0, item(overview, 1).getJSONArray("items").size());
    }

    @Test
    public void noSchemeNumberBuildsNothingAndAMissingBillIsAnError() {
        // Without schemenumber, only the page line is printed.
        assertEquals(Collections.singletonList("page page-1"), session.run("open demo_mobile - entitynumber=demo_bill businesskey=1"));
        List<String> out = session.run("open demo_mobile - entitynumber=demo_bill businesskey=99 schemenumber=S001");
        assertEquals(Collections.emptyList(), actions(out, "updateControlMetadata"));
        // Bill 99 is missing, so no metadata update is sent and the run ends on an error line.
        assertEquals("error: 单据不存在", out.get(out.size() - 1));
    }
}
