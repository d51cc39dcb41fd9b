/*
 * Checks the highlight models by parsing them from JSON with fastjson and moving their cursors
 * through CursorWalk. As the expected lists show, a walk gives the place of the start and then of
 * each step, n places in all. A place reads as a head field name, an attachment panel name, or
 * entry.field.row. Head fields, entry cells and attachment panels form one ring that wraps at both
 * ends. The HighLightHandler commands are checked against the session's colour constants and
 * against fixed JSON.
 */
package kd.bos.ext.data.idi.model;

import static kd.bos.ext.data.idi.HostSession.CURSOR;
import static kd.bos.ext.data.idi.HostSession.HIGH;
import static kd.bos.ext.data.idi.HostSession.WHITE;
import static kd.bos.ext.data.idi.model.CursorWalk.place;
import static kd.bos.ext.data.idi.model.CursorWalk.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

/**
 * The ring of head fields and entries (RowBaseHighLight, KeyWordHighLight), attachment panels
 * joined to it, the linkup copy and entry lookup, and the colours of HighLightHandler.
 */
public class RowBaseHighLightTest {

    @Test
    public void headFieldsAndEntriesFormARingThatWrapsBothWays() {
        // The entry name e sits among the head fields, so its cells take that slot in order: field
        // a at rows 0 and 5, from fieldCellIndexMap.
        KeyWordHighLight keyword = JSON.parseObject("{\"headFields\":[\"h1\",\"e\",\"h2\"],\"entryColumnHighLights\":["
                + "{\"entryName\":\"e\",\"entryFields\":[\"a\"],\"fieldCellIndexMap\":{\"a\":[0,5]}}]}", KeyWordHighLight.class);
        // Forward the ring runs h1, e.a.0, e.a.5, h2, then back to h1 and on to e.a.0, so six
        // places show the wrap.
        assertEquals(Arrays.asList("h1", "e.a.0", "e.a.5", "h2", "h1", "e.a.0"),
                walk(keyword::nextCursor, keyword.findFirstCursor(), 6));
        // Backward from h1 the ring runs h2, e.a.5, e.a.0 and returns to h1.
        assertEquals(Arrays.asList("h1", "h2", "e.a.5", "e.a.0", "h1"),
                walk(keyword::previousCursor, keyword.findFirstCursor(), 5));
    }

    @Test
    public void entryNamesStandInForMissingHeadFields() {
        // With no head fields, the entries supply the ring in their array order, each field
        // crossed with its entryIndexes.
        RowBaseHighLight rows = JSON.parseObject("{\"entryHighLight\":["
                + "{\"entryName\":\"e1\",\"entryFields\":[\"a\"],\"entryIndexes\":[0]},"
                + "{\"entryName\":\"e2\",\"entryFields\":[\"b\"],\"entryIndexes\":[1,2]}]}", RowBaseHighLight.class);
        // e1 gives one cell and e2 gives rows 1 and 2, so the fourth place wraps back to e1.a.0.
        assertEquals(Arrays.asList("e1.a.0", "e2.b.1", "e2.b.2", "e1.a.0"), walk(rows::nextCursor, rows.findFirstCursor(), 4));
        // One step back from the first cell lands on the last one.
        assertEquals("e2.b.2", place(rows.previousCursor(rows.findFirstCursor())));
    }

    @Test
    public void attachmentPanelsJoinAfterTheHeadFieldsOrTheEntryNames() {
        String head = "{\"headFields\":[\"h\"],\"attachmentPanels\":[\"p\"]}";
        HighLightCursor first = JSON.parseObject(head, AttachmentHighLight.class).findFirstCursor();
        // Each step parses a new instance and passes in only the cursor, so the walk has to work
        // from what the cursor holds.
        HighLightCursor panel = JSON.parseObject(head, AttachmentHighLight.class).nextCursor(first);
        // The panel follows the only head field, and the step after the panel wraps back to h.
        assertEquals("p", place(panel));
        assertEquals("h", place(JSON.parseObject(head, AttachmentHighLight.class).nextCursor(panel)));

        String entries = "{\"entryHighLight\":[{\"entryName\":\"e\",\"entryFields\":[\"a\"],\"entryIndexes\":[0]}],\"attachmentPanels\":[\"p\"]}";
        HighLightCursor cell = JSON.parseObject(entries, AttachmentHighLight.class).findFirstCursor();
        // Without head fields the entry cell comes first, and the panel follows it before the ring
        // wraps.
        assertEquals("e.a.0", place(cell));
        HighLightCursor afterCell = JSON.parseObject(entries, AttachmentHighLight.class).nextCursor(cell);
        assertEquals("p", place(afterCell));
        assertEquals("e.a.0", place(JSON.parseObject(entries, AttachmentHighLight.class).nextCursor(afterCell)));
    }

    @Test
    public void aLinkupCloneIsADeepCopyAndEntriesAreFoundByName() {
        LinkUpBillHighLight linkup = JSON.parseObject("{\"billType\":\"demo_bill\",\"source\":true,\"headFields\":[\"h\"],"
                + "\"entryHighLight\":[{\"entryName\":\"e\",\"entryFields\":[\"a\"],\"entryIndexes\":[0]}]}", LinkUpBillHighLight.class);
        LinkUpBillHighLight copy = linkup.clone();
        // Writing into the copy's head fields and entry fields must leave the original's arrays as
        // they were, while billType and source carry over.
        copy.getHeadFields()[0] = "x";
        copy.getEntryHighLight()[0].getEntryFields()[0] = "y";
        assertEquals("h", linkup.getHeadFields()[0]);
        assertEquals("a", linkup.getEntryHighLight()[0].getEntryFields()[0]);
        assertEquals("demo_bill", copy.getBillType());
        assertTrue(copy.isSource());

        // The same entry object is expected with and without createCache, so the cache must not
        // hand out copies.
        assertSame(linkup.getEntryHighLight()[0], linkup.findEntryHighLight("e"));
        linkup.createCache();
        assertSame(linkup.getEntryHighLight()[0], linkup.findEntryHighLight("e"));
        // An unknown name, an empty name and a bill with no entries each give null rather than
        // throwing.
        assertNull(linkup.findEntryHighLight("z"));
        assertNull(linkup.findEntryHighLight(""));
        assertNull(JSON.parseObject("{\"headFields\":[\"h\"]}", LinkUpBillHighLight.class).findEntryHighLight("e"));
    }

    @Test
    public void theCursorHighlightAndCancelColours() {
        // A head command given true takes the CURSOR colour and one given false takes HIGH;
        // cancelling sets WHITE.
        assertEquals(CURSOR, HighLightHandler.createHeadCommand("f", true).get("bc"));
        assertEquals(HIGH, HighLightHandler.createHeadCommand("f", false).get("bc"));
        assertEquals(WHITE, HighLightHandler.createHeadCommandCancel("f").get("bc"));
        // The entry commands are compared as parsed JSON, so key order and the concrete map type
        // don't matter; each is a list holding one cell with row r, field c and style s.
        assertEquals(JSON.parseArray("[{\"r\":3,\"c\":\"a\",\"s\":{\"bc\":\"#FFE97A\"}}]"),
                JSON.parseArray(JSON.toJSONString(HighLightHandler.createEntryCommand("a", 3, true))));
        // Cancelling an entry cell gives the same shape with the other colour string.
        assertEquals(JSON.parseArray("[{\"r\":3,\"c\":\"a\",\"s\":{\"bc\":\"#FFF\"}}]"),
                JSON.parseArray(JSON.toJSONString(HighLightHandler.createEntryCommandCancel("a", 3))));
    }
}
