/*
 * Builds EntryHighLight objects from JSON and walks them with CursorWalk to check the cell order
 * of nextCursor and previousCursor. entryIndexes are the match rows, where every entry field is
 * visited. entrySize sets how many rows the calculated columns in customFuncEntryFieldSet are
 * visited on.
 */
package kd.bos.ext.data.idi.model;

import static kd.bos.ext.data.idi.model.CursorWalk.place;
import static kd.bos.ext.data.idi.model.CursorWalk.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;

/**
 * The rules of EntryHighLight: first and end cells, next and previous over match rows, calculated
 * columns on every row.
 */
public class EntryHighLightTest {

    private static EntryHighLight entry(String json) {
        return JSON.parseObject(json, EntryHighLight.class);
    }

    private static List<String> reversed(List<String> places) {
        List<String> copy = new ArrayList<>(places);
        Collections.reverse(copy);
        return copy;
    }

    @Test
    public void matchRowsAreWalkedFieldByFieldAndOtherRowsSkipped() {
        EntryHighLight entry = entry("{\"entryName\":\"e\",\"entryFields\":[\"a\",\"b\"],\"entryIndexes\":[1,4],\"entrySize\":6}");
        List<String> forward = Arrays.asList("e.a.1", "e.b.1", "e.a.4", "e.b.4");
        // Rows 0, 2, 3 and 5 are not match rows and are skipped; each match row gives a, then b.
        assertEquals(forward, walk(entry::nextCursor, entry.findFirst(), 10));
        assertEquals(reversed(forward), walk(entry::previousCursor, entry.findEnd(), 10));
    }

    @Test
    public void calculatedColumnsAreVisitedOnEveryRow() {
        EntryHighLight entry = entry("{\"entryName\":\"e\",\"entryFields\":[\"a\",\"b\",\"c\"],\"entryIndexes\":[2],"
                + "\"entrySize\":4,\"customFuncEntryFieldSet\":[\"b\"]}");
        // b is calculated, so it appears on every row from 0 to 3, while a and c appear only on
        // match row 2.
        List<String> forward = Arrays.asList("e.b.0", "e.b.1", "e.a.2", "e.b.2", "e.c.2", "e.b.3");
        assertEquals(forward, walk(entry::nextCursor, entry.findFirst(), 10));
        assertEquals(reversed(forward), walk(entry::previousCursor, entry.findEnd(), 10));
    }

    @Test
    public void onAPlainRowTheNearestCalculatedColumnIsTakenOrTheStepThrows() {
        EntryHighLight two = entry("{\"entryName\":\"e\",\"entryFields\":[\"a\",\"b\",\"c\",\"d\"],\"entrySize\":2,"
                + "\"customFuncEntryFieldSet\":[\"a\",\"c\"]}");
        // With a and c calculated, stepping back from d or on from b on row 0 lands on the nearest
        // calculated column on that row, c.
        assertEquals("e.c.0", place(two.previousCursor(new HighLightCursor("e", "d", 0))));
        assertEquals("e.c.0", place(two.nextCursor(new HighLightCursor("e", "b", 0))));

        EntryHighLight one = entry("{\"entryName\":\"e\",\"entryFields\":[\"a\",\"b\",\"c\"],\"entrySize\":2,"
                + "\"customFuncEntryFieldSet\":[\"b\"]}");
        // With only b calculated, stepping back from a on row 1 or on from c on row 0 throws
        // KDBizException instead of returning a cursor.
        assertThrows(KDBizException.class, () -> one.previousCursor(new HighLightCursor("e", "a", 1)));
        assertThrows(KDBizException.class, () -> one.nextCursor(new HighLightCursor("e", "c", 0)));
    }

    @Test
    public void noFieldsOrNoRowsGiveNoCursor() {
        // With no entry fields there is no first cursor, even with a match row.
        assertNull(entry("{\"entryName\":\"e\",\"entryIndexes\":[0]}").findFirst());
        // With no match rows and no calculated columns there is no end cursor.
        assertNull(entry("{\"entryName\":\"e\",\"entryFields\":[\"a\"]}").findEnd());
        // A head-field cursor, built from a field name alone, gets no next cell from an entry.
        assertNull(entry("{\"entryName\":\"e\",\"entryFields\":[\"a\"],\"entryIndexes\":[0]}").nextCursor(new HighLightCursor("h")));
    }
}
