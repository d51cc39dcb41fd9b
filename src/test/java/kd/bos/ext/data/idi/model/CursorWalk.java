package kd.bos.ext.data.idi.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Names cursor places ("field" for a head field, "entry.field.row" for a cell) and walks a step.
 */
final class CursorWalk {

    private CursorWalk() {
    }

    static String place(HighLightCursor cursor) {
        if (cursor == null) {
            return null;
        }
        return cursor.isHead() ? cursor.getHeadField()
                : cursor.getEntryName() + "." + cursor.getEntryField() + "." + cursor.getEntryIndex();
    }

    /** The places from the start on, up to the first null or to n places. */
    static List<String> walk(UnaryOperator<HighLightCursor> step, HighLightCursor start, int n) {
        List<String> places = new ArrayList<>();
        for (HighLightCursor cursor = start; cursor != null && places.size() < n; cursor = step.apply(cursor)) {
            places.add(place(cursor));
        }
        return places;
    }
}
