/*
 * Drives the highlight events of the custom control on an opened demo_bill page and checks the
 * colours that reach page-1. Each test starts from the bill opened and refreshed in openBill. It
 * then sends panel events such as highLightDecision, rightSwitch, leftSwitch, canelHighLight,
 * showBillForm and linkBillHeightVisible. HostSession.sent and colours reduce the printed actions
 * to the last colour of each place. The current key and the cursor carry over from one event to
 * the next within a session, so the order of events in a test matters.
 */
package kd.bos.ext.data.idi.formplugin;

import static kd.bos.ext.data.idi.HostSession.CURSOR;
import static kd.bos.ext.data.idi.HostSession.HIGH;
import static kd.bos.ext.data.idi.HostSession.WHITE;
import static kd.bos.ext.data.idi.HostSession.actions;
import static kd.bos.ext.data.idi.HostSession.colours;
import static kd.bos.ext.data.idi.HostSession.cursors;
import static kd.bos.ext.data.idi.HostSession.only;
import static kd.bos.ext.data.idi.HostSession.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ext.data.idi.HostSession;

/**
 * Jobs 1-4: highlight a check result on the bill, move its cursor, cancel it, carry it to a linked
 * bill; reached through SmartPanelPlugin on the custom control.
 */
public class IDIHighLightFormPluginTest {

    /**
     * A fresh host for each test, so no cursor or current key leaks from one test into the next.
     */
    private HostSession session;

    @Before
    public void openBill() {
        session = new HostSession();
        // refreshResult yields the scheme results for bill 1 before any highlight key is sent.
        session.run("open demo_bill 1");
        session.panel("refreshResult");
    }

    /**
     * Sends one panel event and keeps only the actions addressed to page-1, mapped to their last
     * colour by place; actions for any other page are dropped.
     */
    private Map<String, String> highLight(String event) {
        return colours(sent(session.panel(event), "page-1"));
    }

    @Test
    public void highLightDecisionShowsEachMatchTypeOnTheBillPage() {
        // The first highlight of a key puts the cursor colour on its first place, billno here, and
        // the plain highlight on the rest, such as qty on row 0.
        Map<String, String> keyword = highLight("highLightDecision a1_d1_0");
        assertEquals(CURSOR, keyword.get("billno"));
        assertEquals(HIGH, keyword.get("entryentity.qty.0"));

        List<JSONObject> attachmentActions = sent(session.panel("highLightDecision a1_d2_0"), "page-1");
        // Exactly one action addresses attachmentpanel for this key; a duplicate would still
        // collapse to one colour in the map, so the count is taken on the raw actions.
        assertEquals(1, attachmentActions.stream().filter(a -> "attachmentpanel".equals(a.getString("key"))).count());
        Map<String, String> attachment = colours(attachmentActions);
        assertEquals(CURSOR, attachment.get("billno"));
        assertEquals(HIGH, attachment.get("attachmentpanel"));
        // Places of the previous key are whitened in the same run: qty on row 0, highlighted under
        // a1_d1_0, turns WHITE here.
        assertEquals(WHITE, attachment.get("entryentity.qty.0"));

        // The cursor need not start on billno: this key starts on amount and highlights price on
        // row 1, while attachmentpanel from the key before is whitened.
        Map<String, String> invoice = highLight("highLightDecision a1_d3_R1");
        assertEquals(CURSOR, invoice.get("amount"));
        assertEquals(HIGH, invoice.get("entryentity.price.1"));
        assertEquals(WHITE, invoice.get("attachmentpanel"));

        Map<String, String> linkup = highLight("highLightDecision a1_d4_0");
        assertEquals(CURSOR, linkup.get("billno"));
        assertEquals(WHITE, linkup.get("amount"));
        // org gets no action at all under this key, unlike amount, which is whitened from the key
        // before; the linked-bill tests below colour org on page-2 instead.
        assertEquals(null, linkup.get("org"));
    }

    /**
     * A key with no result and a key like a1_d3_R1 but ending in R9 both print no page-1 actions.
     */
    @Test
    public void aKeyWithoutResultOrWithAnotherRuleHighlightsNothing() {
        assertEquals(Collections.emptyList(), sent(session.panel("highLightDecision a9_d9_0"), "page-1"));
        assertEquals(Collections.emptyList(), sent(session.panel("highLightDecision a1_d3_R9"), "page-1"));
        // With no argument at all the event prints no line whatever, not even an action for
        // another page.
        assertEquals(Collections.emptyList(), session.panel("highLightDecision"));
    }

    @Test
    public void switchesMoveTheCursorAcrossFieldsRowsAndPagesAndWrapAround() {
        // The cursor starts on billno; each rightSwitch below moves it one place.
        session.panel("highLightDecision a1_d1_0");
        List<JSONObject> first = sent(session.panel("rightSwitch a1_d1_0"), "page-1");
        assertEquals(Collections.singletonList("entryentity.qty.0"), cursors(first));
        assertEquals(HIGH, colours(first).get("billno"));
        // Moving into the grid also sends focusCell for row 0 and returns billno to the plain
        // highlight colour.
        assertTrue(first.stream().anyMatch(a -> "focusCell".equals(a.getString("a")) && a.getIntValue("row") == 0));

        List<JSONObject> second = sent(session.panel("rightSwitch a1_d1_0"), "page-1");
        // The cursor jumps from row 0 straight to row 3, so no cell of this key lies in between.
        assertEquals(Collections.singletonList("entryentity.qty.3"), cursors(second));
        assertEquals(HIGH, colours(second).get("entryentity.qty.0"));
        // Row 3 is on grid page 2 (two rows a page, as EntryColumnHighLightTest shows), so the
        // step also sends setPageIndex 2.
        assertTrue(second.stream().anyMatch(a -> "setPageIndex".equals(a.getString("a")) && a.getIntValue("pageIndex") == 2));

        assertEquals(Collections.singletonList("entryentity.price.3"), cursors(sent(session.panel("rightSwitch a1_d1_0"), "page-1")));
        // price on row 3 is the last place, so the next rightSwitch wraps round to billno.
        List<JSONObject> wrapped = sent(session.panel("rightSwitch a1_d1_0"), "page-1");
        assertEquals(Collections.singletonList("billno"), cursors(wrapped));
        // The final action sent to page-1 names billno in param.k, so the wrap ends by addressing
        // the head field.
        assertEquals("billno", wrapped.get(wrapped.size() - 1).getJSONObject("param").getString("k"));
        // leftSwitch from billno wraps the other way, back to the last place.
        assertEquals(Collections.singletonList("entryentity.price.3"), cursors(sent(session.panel("leftSwitch a1_d1_0"), "page-1")));
    }

    @Test
    public void aSwitchWithAnotherKeyHighlightsItAfreshAndAnEmptyOneDoesNothing() {
        // Makes a1_d1_0 current, with its cursor moved on to qty on row 0.
        session.panel("highLightDecision a1_d1_0", "rightSwitch a1_d1_0");
        // A switch carrying a different key does not step from the old cursor; it highlights the
        // new key afresh, with the cursor on its first place, amount.
        assertEquals(Collections.singletonList("amount"), cursors(sent(session.panel("rightSwitch a1_d3_R1"), "page-1")));
        // A switch without a key prints nothing and leaves the cursor on amount, as the next step
        // shows.
        assertEquals(Collections.emptyList(), session.panel("rightSwitch"));
        assertEquals(Collections.singletonList("entryentity.price.1"), cursors(sent(session.panel("rightSwitch a1_d3_R1"), "page-1")));
        // The page cache keeps the cursor as JSON under currentDecisionHighLight_cursor; after a
        // step onto a grid cell, its focus flag is true.
        String cached = session.host.getPage("page-1").cache.get("currentDecisionHighLight_cursor");
        assertTrue(JSON.parseObject(cached).getBooleanValue("focus"));
    }

    @Test
    public void cancelWhitensEveryPlaceAndDropsTheCursor() {
        session.panel("highLightDecision a1_d1_0", "rightSwitch a1_d1_0");
        // Every place the current key touched is whitened, the entry itself included, whatever the
        // cursor had reached.
        Map<String, String> cancelled = highLight("canelHighLight");
        for (String place : new String[] {"billno", "entryentity", "entryentity.qty.0", "entryentity.qty.3", "entryentity.price.3"}) {
            assertEquals(place, WHITE, cancelled.get(place));
        }
        // A second cancel finds nothing current and prints nothing.
        assertEquals(Collections.emptyList(), session.panel("canelHighLight"));
        // Cancel dropped the cursor, so the next switch starts again from the first place instead
        // of stepping on past qty on row 0.
        assertEquals(Collections.singletonList("billno"), cursors(sent(session.panel("rightSwitch a1_d1_0"), "page-1")));
    }

    @Test
    public void aLinkedBillGetsTheLinkupTargetsHighlight() {
        // Makes a1_d4_0 current on page-1 before the linked bill opens.
        session.panel("highLightDecision a1_d4_0");
        List<String> opened = session.panel("showBillForm {\"billId\":\"2\",\"entityNumber\":\"demo_bill\",\"highLightKey\":\"a1_d4_0\"}");
        // The setData that asks for the highlight carries the id of the new page, page-2.
        JSONObject data = only(opened, "setData").getJSONObject("data");
        assertEquals("page-2", data.getString("pageId"));

        // With the action name removed, the rest of the setData payload is sent back as the
        // arguments of linkBillHeightVisible.
        data.remove("action");
        Map<String, String> target = colours(sent(session.panel("linkBillHeightVisible " + data.toJSONString()), "page-2"));
        // On the linked page the targets get the plain highlight colour, not the cursor, and org
        // is coloured here although page-1 left it alone.
        assertEquals(HIGH, target.get("billno"));
        assertEquals(HIGH, target.get("org"));
    }

    @Test
    public void aLinkedBillIsHighlightedFromTheServerWhenTheKeyIsNotCurrentAndNotWithoutAField() {
        // Bill 2 opens without a highlight key, and no highLightDecision runs in this test, so
        // a1_d4_0 is not the current key.
        session.panel("showBillForm {\"billId\":\"2\",\"entityNumber\":\"demo_bill\"}");
        String args = "{\"pageId\":\"page-2\",\"highLightKey\":\"a1_d4_0\",\"billType\":\"demo_bill\"";
        // Without billId the event prints nothing.
        assertEquals(Collections.emptyList(), session.panel("linkBillHeightVisible " + args + "}"));
        // With billId 2 the highlight still reaches page-2 and colours org.
        Map<String, String> target = colours(sent(session.panel("linkBillHeightVisible " + args + ",\"billId\":\"2\"}"), "page-2"));
        assertEquals(HIGH, target.get("org"));
        // For bill 3 no addAction is printed at all; SmartPanelPluginTest shows showBillForm
        // refusing that bill.
        assertEquals(Collections.emptyList(), actions(session.panel("linkBillHeightVisible " + args + ",\"billId\":\"3\"}"), "addAction"));
    }
}
