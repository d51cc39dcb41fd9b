/*
 * Builds EntryColumnHighLight objects from JSON, then checks the cursor order they give and the
 * commands they queue on a real demo_bill view. fieldCellIndexMap lists the rows that hold a cell
 * for each field, and the order of entryFields settles ties within a row. The view tests read
 * queued actions through taken, which empties the list, so each assertion sees only the commands
 * of the call before it. The grid shows two rows a page: rows 0 and 1 are page 1, rows 2 and 3
 * page 2.
 */
package kd.bos.ext.data.idi.model;

import static kd.bos.ext.data.idi.HostSession.CURSOR;
import static kd.bos.ext.data.idi.HostSession.HIGH;
import static kd.bos.ext.data.idi.HostSession.WHITE;
import static kd.bos.ext.data.idi.HostSession.colours;
import static kd.bos.ext.data.idi.model.CursorWalk.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ext.data.idi.HostSession;
import kd.bos.form.AbstractFormView;

/**
 * The rules of EntryColumnHighLight: cells in row order, next and previous across rows, and the
 * page window that its commands style on a grid of two rows a page.
 */
public class EntryColumnHighLightTest {

    private static EntryColumnHighLight column(String json) {
        return JSON.parseObject(json, EntryColumnHighLight.class);
    }

    /** The actions queued on the view, read as the client gets them; the list is cleared. */
    private static List<JSONObject> taken(AbstractFormView view) {
        List<JSONObject> actions = JSON.parseArray(JSON.toJSONString(view.getActionResult()), JSONObject.class);
        // Without this clear, the next taken would also return these actions and the colour maps
        // would mix two calls.
        view.getActionResult().clear();
        return actions;
    }

    private static boolean pageSwitched(List<JSONObject> actions, int pageIndex) {
        return actions.stream().anyMatch(a -> "setPageIndex".equals(a.getString("a")) && a.getIntValue("pageIndex") == pageIndex);
    }

    @Test
    public void cellsComeInRowOrderThenInTheOrderOfTheFields() {
        EntryColumnHighLight column = column("{\"entryName\":\"e\",\"entryFields\":[\"a\",\"b\",\"c\"],"
                + "\"fieldCellIndexMap\":{\"c\":[2],\"b\":[17],\"a\":[2,0]}}");
        // Rows sort before fields: a.0 comes first, then row 2 gives a and c in entryFields order,
        // and b on row 17 comes last although b precedes c in entryFields. The key order of the
        // map plays no part.
        assertEquals(Arrays.asList("e.a.0", "e.a.2", "e.c.2", "e.b.17"), walk(column::nextCursor, column.findFirst(), 10));
        // previousCursor from findEnd gives exactly the reverse order.
        assertEquals(Arrays.asList("e.b.17", "e.c.2", "e.a.2", "e.a.0"), walk(column::previousCursor, column.findEnd(), 10));
    }

    @Test
    public void aFieldWithoutRowsIsSkippedAndNoRowsAtAllGiveNoCursor() {
        EntryColumnHighLight empty = column("{\"entryName\":\"e\",\"entryFields\":[\"a\"],\"fieldCellIndexMap\":{\"a\":[]}}");
        // A field whose row list is empty has no cell, so there is neither a first nor an end
        // cursor.
        assertNull(empty.findFirst());
        assertNull(empty.findEnd());

        HostSession session = new HostSession();
        session.run("open demo_bill 1");
        AbstractFormView view = session.host.getPage("page-1").view;
        EntryColumnHighLight column = column("{\"entryName\":\"entryentity\",\"entryFields\":[\"price\",\"qty\"],"
                + "\"fieldCellIndexMap\":{\"qty\":[0,2]}}");
        // price has no rows and is skipped. With a null cursor only page 1 is styled: qty on row 0
        // gets the plain colour, and row 2, on page 2, gets nothing.
        column.createHighLightCommand(view, null);
        assertEquals(Collections.singletonMap("entryentity.qty.0", HIGH), colours(taken(view)));
        column.createHighLightCommandToNewCursor(view, new HighLightCursor("entryentity", "qty", 2));
        // Moving the cursor to row 2 sends only the cursor colour for that one cell.
        assertEquals(Collections.singletonMap("entryentity.qty.2", CURSOR), colours(taken(view)));
        column.createCommandToCancel(view);
        // Cancel whitens both cells, row 0 and row 2, although they sit on different pages.
        assertEquals(Arrays.asList(WHITE, WHITE), new ArrayList<>(colours(taken(view)).values()));
    }

    @Test
    public void commandsStyleThePageOfTheCursorAndSwitchTheGridToIt() {
        HostSession session = new HostSession();
        session.run("open demo_bill 1");
        AbstractFormView view = session.host.getPage("page-1").view;
        EntryColumnHighLight column = column("{\"entryName\":\"entryentity\",\"entryFields\":[\"qty\"],"
                + "\"fieldCellIndexMap\":{\"qty\":[0,1,2,3]}}");

        column.createHighLightCommand(view, new HighLightCursor("entryentity", "qty", 2));
        List<JSONObject> onPage2 = taken(view);
        Map<String, String> cells = colours(onPage2);
        // With the cursor on row 2 the window is page 2, so row 3 gets the plain colour, row 0 is
        // not styled and the grid switches to page 2.
        assertEquals(CURSOR, cells.get("entryentity.qty.2"));
        assertEquals(HIGH, cells.get("entryentity.qty.3"));
        assertFalse(cells.containsKey("entryentity.qty.0"));
        assertEquals(true, pageSwitched(onPage2, 2));

        column.createHighLightCommandToNewCursor(view, new HighLightCursor("entryentity", "qty", 0));
        List<JSONObject> backToPage1 = taken(view);
        // Moving back to row 0 switches to page 1 and restyles it: row 1 plain, row 0 cursor.
        assertEquals(true, pageSwitched(backToPage1, 1));
        assertEquals(HIGH, colours(backToPage1).get("entryentity.qty.1"));
        assertEquals(CURSOR, colours(backToPage1).get("entryentity.qty.0"));

        column.createHighLightCommandToNewCursor(view, new HighLightCursor("entryentity", "qty", 1));
        List<JSONObject> samePage = taken(view);
        // A move within the current page sends no page switch and a single colour, the cursor on
        // row 1.
        assertEquals(false, pageSwitched(samePage, 1));
        assertEquals(1, colours(samePage).size());
        assertEquals(CURSOR, colours(samePage).get("entryentity.qty.1"));
    }
}
