/*
 * Opens bill, material and workflow pages on the host and drives the smart panel through
 * operations, tab selects and custom control events, checking the actions printed back. Page ids
 * are given out in opening order, so the second page opened in a session is page-2. The helpers
 * pick the scheme numbers out of a result and take the parameter of the single printed showForm.
 */
package kd.bos.ext.data.idi.formplugin;

import static kd.bos.ext.data.idi.HostSession.CURSOR;
import static kd.bos.ext.data.idi.HostSession.actions;
import static kd.bos.ext.data.idi.HostSession.colours;
import static kd.bos.ext.data.idi.HostSession.only;
import static kd.bos.ext.data.idi.HostSession.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ext.data.idi.HostSession;

/**
 * Jobs 5-14: the smart panel on a bill page and on the workflow page.
 */
public class SmartPanelPluginTest {

    /**
     * One host for each test; it holds no page until the test runs its first open line.
     */
    private final HostSession session = new HostSession();

    /**
     * Scheme numbers in the order of the result's schemes array; the assertions compare ordered
     * lists, so that order counts.
     */
    private static List<String> schemeNumbers(JSONObject result) {
        return result.getJSONArray("schemes").stream().map(s -> ((JSONObject) s).getString("number"))
                .collect(java.util.stream.Collectors.toList());
    }

    /**
     * Fails unless exactly one showForm is printed.
     */
    private static JSONObject parameter(List<String> out) {
        return only(out, "showForm").getJSONObject("parameter");
    }

    @Test
    public void aSavedBillRefreshesThePanelAndShowsTheResult() {
        // Opening prints the page line first, then a setData that asks for refreshResult.
        List<String> opened = session.run("open demo_bill 1");
        assertEquals("page page-1", opened.get(0));
        assertEquals("refreshResult", only(opened, "setData").getJSONObject("data").getString("action"));

        List<String> refreshed = session.panel("refreshResult");
        JSONObject result = only(refreshed, "setData").getJSONObject("data");
        assertEquals("success", result.getString("status"));
        // The result lists both schemes of bill 1, in the order S001, S002. setVisible shows
        // advconap, given as a JSON array of keys.
        assertEquals(Arrays.asList("S001", "S002"), schemeNumbers(result));
        JSONObject visible = only(refreshed, "setVisible");
        assertEquals(true, visible.getBoolean("visible"));
        assertEquals("[\"advconap\"]", visible.getString("keys"));
    }

    @Test
    public void aBillWithoutSchemeHidesThePanelAndAnUnsavedOneAsksNothing() {
        // The material bill has no scheme: the refresh sends no result and hides the material's
        // own panel key, matpanel, rather than advconap.
        session.run("open demo_material 11");
        List<String> refreshed = session.panel("refreshResult");
        assertEquals(Collections.emptyList(), actions(refreshed, "setData"));
        assertEquals(false, only(refreshed, "setVisible").getBoolean("visible"));
        assertEquals("[\"matpanel\"]", only(refreshed, "setVisible").getString("keys"));

        // A bill opened without an id is unsaved, and refreshing it prints nothing, neither data
        // nor visibility.
        assertEquals(Collections.singletonList("page page-2"), session.run("open demo_bill"));
        assertEquals(Collections.emptyList(), session.panel("refreshResult"));
    }

    @Test
    public void saveShowsAndRefreshesThePanelAndNewHidesIt() {
        session.run("open demo_bill");
        // Saving with id 1 both shows the panel and asks for a refresh, which then succeeds.
        List<String> saved = session.run("op save 1");
        assertEquals(true, only(saved, "setVisible").getBoolean("visible"));
        assertEquals("refreshResult", only(saved, "setData").getJSONObject("data").getString("action"));
        assertEquals("success", only(session.panel("refreshResult"), "setData").getJSONObject("data").getString("status"));

        // op new hides the panel, and a save without an id prints nothing.
        assertEquals(false, only(session.run("op new"), "setVisible").getBoolean("visible"));
        assertEquals(Collections.emptyList(), session.run("op save"));
    }

    @Test
    public void searchResultOpensTheImageOrTellsThereIsNone() {
        session.run("open demo_bill 1");
        // An image number found in the stub opens its URL; one not found gives the tip instead.
        assertEquals("http://localhost/images/IMG-1.png", only(session.panel("searchResult [{\"imageNo\":\"IMG-1\"}]"), "openUrl").getString("url"));
        assertEquals("单据无影像，请先上传影像。", only(session.panel("searchResult [{\"imageNo\":\"IMG-9\"}]"), "showTipNotification").getString("message"));
    }

    @Test
    public void showBillFormOpensAPermittedBillReadOnlyAndAsksToHighlightIt() {
        session.run("open demo_bill 1");
        List<String> out = session.panel("showBillForm {\"billId\":\"2\",\"entityNumber\":\"demo_bill\",\"highLightKey\":\"a1_d4_0\"}");
        JSONObject parameter = parameter(out);
        assertEquals("page-2", parameter.getString("pageId"));
        assertEquals("demo_bill", parameter.getString("formId"));
        // pkId is the number 2 although billId came as the string "2", and the test at 474 turns a
        // number into a string, so the id follows the entity's key type.
        assertEquals(2, parameter.get("pkId"));
        assertEquals("VIEW", parameter.getString("billStatus"));
        assertEquals("MainNewTabPage", parameter.getJSONObject("openStyle").getString("showType"));
        JSONObject data = only(out, "setData").getJSONObject("data");
        // The setData asking for the highlight carries the new page id, the key, the bill and
        // needDelay true; IDIHighLightFormPluginTest feeds this payload back through
        // linkBillHeightVisible.
        assertEquals(JSON.parseObject("{\"action\":\"linkBillHeightVisible\",\"pageId\":\"page-2\",\"highLightKey\":\"a1_d4_0\","
                + "\"billType\":\"demo_bill\",\"billId\":\"2\",\"needDelay\":true}"), data);

        // Bill 3 is refused: no form opens, and the tip names its bill number.
        List<String> denied = session.panel("showBillForm {\"billId\":\"3\",\"entityNumber\":\"demo_bill\",\"highLightKey\":\"a1_d4_0\"}");
        assertEquals(Collections.emptyList(), actions(denied, "showForm"));
        assertEquals("没有单据B003的数据查看权限，请联系管理员。", only(denied, "showTipNotification").getString("message"));
    }

    @Test
    public void showBillFormTurnsTheIdIntoAStringKeyAndOpensABillWithoutOrgField() {
        // Adds an entity with a string primary key and rows that hold only id and billno, so it
        // has no org field.
        JSONObject data = HostSession.data();
        data.getJSONObject("entities").put("demo_doc", JSON.parseObject(
                "{\"pk\":\"string\",\"rows\":[{\"id\":\"7\",\"billno\":\"D7\"}]}"));
        HostSession docs = new HostSession(data);
        docs.run("open demo_bill 1");
        // The number 7 becomes the string "7" to match the string key.
        assertEquals("7", parameter(docs.panel("showBillForm {\"billId\":7,\"entityNumber\":\"demo_doc\"}")).get("pkId"));
    }

    @Test
    public void showBillListOpensPermittedBillsAndConfirmsFirstWhenSomeAreNot() {
        session.run("open demo_bill 1");
        // All ids are permitted, so the list opens straight away with an in filter on them.
        JSONObject all = parameter(session.panel("showBillList {\"entityNumber\":\"demo_bill\",\"billId\":\"[1,2]\"}"));
        assertEquals("bos_list", all.getString("formId"));
        assertEquals("demo_bill", all.getString("billFormId"));
        assertEquals(JSON.parseObject("{\"property\":\"id\",\"cp\":\"in\",\"value\":[1,2]}"), all.getJSONObject("listFilterParameter").getJSONObject("filter"));

        JSONObject confirm = only(session.panel("showBillList {\"entityNumber\":\"demo_bill\",\"billId\":\"[1,3]\"}"), "showConfirm");
        // One of the two ids is refused, so a confirmation comes first. It counts the refused
        // bills and their organisations, and its detail lists the organisation names one per line.
        assertEquals("您没有以下1个组织的1张单据的查询权限，请确定是否继续查看有权限的单据。", confirm.getString("message"));
        assertEquals("Branch\r\n", confirm.getString("detail"));
        // Yes opens the list on the permitted ids only, here [1].
        assertEquals("[1]", parameter(session.run("confirm yes")).getJSONObject("listFilterParameter").getJSONObject("filter").getString("value"));

        session.panel("showBillList {\"entityNumber\":\"demo_bill\",\"billId\":\"[3]\"}");
        // When no id is permitted, yes still opens the list, with the filter id = -1.
        assertEquals(JSON.parseObject("{\"property\":\"id\",\"cp\":\"=\",\"value\":-1}"),
                parameter(session.run("confirm yes")).getJSONObject("listFilterParameter").getJSONObject("filter"));

        session.panel("showBillList {\"entityNumber\":\"demo_bill\",\"billId\":\"[3]\"}");
        // No opens nothing.
        assertEquals(Collections.emptyList(), session.run("confirm no"));
    }

    @Test
    public void anAdminOpensTheListWithoutTheCheck() {
        JSONObject data = HostSession.data();
        // The admin flag skips the permission check, so the refused id 3 stays in the filter.
        data.getJSONObject("user").put("admin", true);
        HostSession admin = new HostSession(data);
        admin.run("open demo_bill 1");
        JSONObject parameter = parameter(admin.panel("showBillList {\"entityNumber\":\"demo_bill\",\"billId\":\"[1,3]\"}"));
        assertEquals("[1,3]", parameter.getJSONObject("listFilterParameter").getJSONObject("filter").getString("value"));
    }

    @Test
    public void chatInvoiceAndRiskCheckFormsAreOpenedFromThePanel() {
        session.run("open demo_bill 1");
        // The single user id is sent wrapped in an array.
        assertEquals("[9]", only(session.panel("chatYZJ {\"userId\":9}"), "chatYZJ").getString("userIds"));

        JSONObject invoice = parameter(session.panel("showInvoiceForm {\"serialNo\":\"SN1\"}"));
        assertEquals("rim_inv_collect_edit", invoice.getString("formId"));
        assertEquals("Modal", invoice.getJSONObject("openStyle").getString("showType"));
        // The invoice form opens modal and read-only, with editAllow false.
        assertEquals(JSON.parseObject("{\"serialNo\":\"SN1\",\"editAllow\":false}"), invoice.getJSONObject("customParams"));
        // Without a serial number no form opens.
        assertEquals(Collections.emptyList(), session.panel("showInvoiceForm {}"));

        JSONObject risk = parameter(session.panel("showRiskCheckData {\"risk\":1}"));
        assertEquals("idi_data_riskcheck", risk.getString("formId"));
        assertEquals("Modal", risk.getJSONObject("openStyle").getString("showType"));
        // The whole event argument is passed on as a JSON string under riskData.
        assertEquals("{\"risk\":1}", risk.getJSONObject("customParams").getString("riskData"));
    }

    @Test
    public void parallelResultShowsThePagesLastResultWithoutRefreshing() {
        session.run("open demo_bill 1");
        // Before any refresh there is no result for parallelResult to show.
        assertEquals(Collections.emptyList(), session.panel("parallelResult"));
        session.panel("refreshResult");
        JSONObject result = only(session.panel("parallelResult"), "setData").getJSONObject("data");
        // After a refresh it replays the stored result, with the same schemes, marked norefresh
        // true.
        assertEquals(true, result.getBoolean("norefresh"));
        assertEquals(Arrays.asList("S001", "S002"), schemeNumbers(result));
    }

    @Test
    public void theWorkflowPageRunsItsSchemesOnTheFirstSelectForTheBillPage() {
        // The workflow page gets the bill page id, the bill and the scheme in its open parameters.
        session.run("open demo_bill 1", "open demo_wf - schemescene=wfforpc billPageId=page-1 businesskey=1 entitynumber=demo_bill schemenumber=S001");
        // Selecting a different tab prints nothing.
        assertEquals(Collections.emptyList(), session.run("tab tabap tabpageap_other"));
        List<String> selected = session.run("tab tabap tabpageap_advappscheme");
        // The first select of the scheme tab runs S001 and shows the workflow panel, wfpanel.
        assertEquals(Collections.singletonList("S001"), schemeNumbers(only(selected, "setData").getJSONObject("data")));
        assertEquals("[\"wfpanel\"]", only(selected, "setVisible").getString("keys"));
        // A second select of the same tab prints nothing, so the schemes do not run again.
        assertEquals(Collections.emptyList(), session.run("tab tabap tabpageap_advappscheme"));

        // A highlight event after the select still colours billno on page-1, the bill page named
        // by billPageId.
        List<JSONObject> highlighted = sent(session.panel("highLightDecision a1_d1_0"), "page-1");
        assertEquals(CURSOR, colours(highlighted).get("billno"));
    }

    @Test
    public void aCommaListOfSchemesRunsThemAllOnSelectAndOnRefresh() {
        session.run("open demo_bill 1", "open demo_wf - schemescene=wfforpc billPageId=page-1 businesskey=1 entitynumber=demo_bill schemenumber=S001,S002");
        // A comma list runs every scheme, in list order, on the tab select and again on refresh.
        assertEquals(Arrays.asList("S001", "S002"), schemeNumbers(only(session.run("tab tabap tabpageap_advappscheme"), "setData").getJSONObject("data")));
        assertEquals(Arrays.asList("S001", "S002"), schemeNumbers(only(session.panel("refreshResult"), "setData").getJSONObject("data")));
        // Key a2_d1 also reaches page-1 and colours org.
        assertTrue(colours(sent(session.panel("highLightDecision a2_d1"), "page-1")).containsKey("org"));
    }
}
