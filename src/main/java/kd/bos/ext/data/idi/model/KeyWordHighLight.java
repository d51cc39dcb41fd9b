/*
 * Tracks keyword highlights on a form, split between plain head fields (from
 * BaseHighLight.getHeadFields) and per-entry column highlights, and moves a HighLightCursor
 * through them. nextCursor and previousCursor first rebuild a name-to-entry map with createCache,
 * then either step around the head-field ring or let the matching entry move inside itself,
 * falling back to the neighbouring head field when the entry runs out. findFirstCursor picks the
 * starting position. The three command methods push highlight, move or cancel metadata to an
 * AbstractFormView, with each entry emitting its own commands and the head fields handled here.
 */
package kd.bos.ext.data.idi.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.form.AbstractFormView;

/**
 * 文本高亮信息
 */
public class KeyWordHighLight extends BaseHighLight {

    //分录字段高亮
    private EntryColumnHighLight[] entryColumnHighLights;

    /**
     * Maps an entry name to its column highlight. createCache rebuilds it from scratch, so when
     * two entries share a name the later one wins.
     */
    protected Map<String, EntryColumnHighLight> cacheEntryHighLightIndex;

    public EntryColumnHighLight[] getEntryColumnHighLights() {
        return entryColumnHighLights;
    }

    public void setEntryColumnHighLights(EntryColumnHighLight[] entryColumnHighLights) {
        this.entryColumnHighLights = entryColumnHighLights;
    }

    public void createCache() {

        // The map is replaced on every call, even with an empty one when there are no entries, so
        // the lookups that follow never see a null map or stale entries left over from an earlier
        // setEntryColumnHighLights.
        cacheEntryHighLightIndex = new HashMap<>(5);
        if (entryColumnHighLights != null && entryColumnHighLights.length > 0) {

            for (EntryColumnHighLight entryHighLight : entryColumnHighLights) {
                cacheEntryHighLightIndex.put(entryHighLight.getEntryName(), entryHighLight);
            }

        }
    }

    /**
     * 找到上一个位置
     */
    public HighLightCursor previousCursor(HighLightCursor curHighLightCursor) {

        if (curHighLightCursor == null) {
            return null;
        }
        // Built before any branch because previousHeadFieldCursor reads cacheEntryHighLightIndex
        // to tell entries apart from plain head fields.
        createCache();

        if (curHighLightCursor.isHead()) {

            return previousHeadFieldCursor(curHighLightCursor.getHeadField());
        }

        EntryColumnHighLight[] entryHighLights = getEntryColumnHighLights();

        boolean returnHead = false;
        // Only the first entry whose name equals the cursor's entry name is asked. If no entry
        // matches, returnHead stays false and the method returns null.
        for (int i = 0; i < entryHighLights.length; i++) {
            EntryColumnHighLight entryHighLight = entryHighLights[i];
            if (!entryHighLight.getEntryName().equals(curHighLightCursor.getEntryName())) {
                continue;
            }
            HighLightCursor cursor = entryHighLight.previousCursor(curHighLightCursor);
            if (cursor != null) {
                return cursor;
            }
            //本分录已找不到高亮
            returnHead = true;
            break;
        }

        // The current entry has no earlier highlight, so the entry's own name is used as the
        // starting point on the head-field ring, and the search steps back from that position.
        if (returnHead) {

            //需要往上一个表头返回最后一个高亮
            return previousHeadFieldCursor(curHighLightCursor.getEntryName());
        }

        return null;
    }

    /**
     * 表头回溯到上一个位置
     */
    private HighLightCursor previousHeadFieldCursor(String headFieldOrEntryName) {

        String[] headFields = this.getHeadFields();
        // Without head fields, the entry names in array order form the ring, so stepping back
        // moves from one entry to the previous one.
        if (headFields == null || headFields.length <= 0) {

            if (this.entryColumnHighLights == null || this.entryColumnHighLights.length <= 0) {
                return null;
            }

            headFields = new String[this.entryColumnHighLights.length];
            for (int i = 0; i < this.entryColumnHighLights.length; i++) {
                headFields[i] = this.entryColumnHighLights[i].getEntryName();
            }
        }

        for (int i = 0; i < headFields.length; i++) {

            if (headFieldOrEntryName.equals(headFields[i])) {
                int preIndex = i - 1;
                // Wraps to the end of the ring. For example, with 3 names and a match at i = 0,
                // preIndex = -1 + 3 = 2, the last name.
                if (preIndex < 0) {
                    preIndex = preIndex + headFields.length;
                }
                // A name missing from the cache is a plain head field, so a head cursor on it is
                // returned. A name found in the cache is an entry, and its last highlight is taken
                // from findEnd.
                EntryColumnHighLight entryHighLight = cacheEntryHighLightIndex.get(headFields[preIndex]);
                if (entryHighLight == null) {
                    return new HighLightCursor(headFields[preIndex]);
                }
                HighLightCursor cursor = entryHighLight.findEnd();
                // If findEnd returns null, the loop keeps scanning for a later copy of the same
                // name. When there is none, the method ends with null and does not step further
                // back.
                if (cursor != null) {
                    return cursor;
                }
            }
        }

        return null;
    }

    /**
     * 表头回溯到下一个位置
     */
    private HighLightCursor nextHeadFieldCursor(String headFieldOrEntryName) {
        String[] headFields = this.getHeadFields();
        if (headFields == null || headFields.length <= 0) {

            if (this.entryColumnHighLights == null || this.entryColumnHighLights.length <= 0) {
                return null;
            }

            headFields = new String[this.entryColumnHighLights.length];
            for (int i = 0; i < this.entryColumnHighLights.length; i++) {
                headFields[i] = this.entryColumnHighLights[i].getEntryName();
            }
        }

        for (int i = 0; i < headFields.length; i++) {

            if (headFieldOrEntryName.equals(headFields[i])) {
                int nextIndex = i + 1;
                // Wraps to the start of the ring. For example, with 3 names and a match at i = 2,
                // nextIndex = 3 % 3 = 0.
                if (nextIndex >= headFields.length) {
                    nextIndex = nextIndex % headFields.length;
                }

                EntryColumnHighLight entryHighLight = cacheEntryHighLightIndex.get(headFields[nextIndex]);
                if (entryHighLight == null) {
                    return new HighLightCursor(headFields[nextIndex]);
                }
                // Entering an entry going forward starts at its first highlight, the mirror of
                // findEnd in previousHeadFieldCursor.
                HighLightCursor cursor = entryHighLight.findFirst();
                if (cursor != null) {
                    return cursor;
                }
            }
        }

        return null;
    }

    /**
     * 找到下一个位置
     */
    public HighLightCursor nextCursor(HighLightCursor curHighLightCursor) {

        if (curHighLightCursor == null) {
            return null;
        }
        createCache();

        if (curHighLightCursor.isHead()) {

            return nextHeadFieldCursor(curHighLightCursor.getHeadField());
        }

        EntryColumnHighLight[] entryHighLights = getEntryColumnHighLights();

        boolean returnHead = false;
        for (int i = 0; i < entryHighLights.length; i++) {

            EntryColumnHighLight entryHighLight = entryHighLights[i];
            if (!entryHighLight.getEntryName().equals(curHighLightCursor.getEntryName())) {
                continue;
            }
            HighLightCursor cursor = entryHighLight.nextCursor(curHighLightCursor);
            if (cursor != null) {
                return cursor;
            }
            //本分录已找不到高亮
            returnHead = true;
            break;
        }

        if (returnHead) {

            //需要往下一个表头返回第一个高亮
            return nextHeadFieldCursor(curHighLightCursor.getEntryName());
        }

        return null;
    }

    public HighLightCursor findFirstCursor() {

        String[] headFields = this.getHeadFields();

        // With head fields, the first one in order wins: a plain field yields a head cursor at
        // once, while an entry yields its first highlight or, if it has none, lets the loop
        // continue.
        if (headFields != null && headFields.length > 0) {

            createCache();

            for (int i = 0; i < headFields.length; i++) {
                EntryColumnHighLight entryHighLight = cacheEntryHighLightIndex.get(headFields[i]);
                if (entryHighLight == null) {
                    return new HighLightCursor(headFields[i]);
                }

                HighLightCursor cursor = entryHighLight.findFirst();
                if (cursor != null) {
                    return cursor;
                }
            }

        } else {

            // Without head fields, no cache is needed; entries are tried in array order and the
            // first non-null findFirst is returned.
            EntryColumnHighLight[] entryHighLights = getEntryColumnHighLights();

            if (entryHighLights != null && entryHighLights.length > 0) {

                for (EntryColumnHighLight entryHighLight : entryHighLights) {

                    HighLightCursor cursor = entryHighLight.findFirst();
                    if (cursor != null) {
                        return cursor;
                    }
                }
            }
        }

        return null;
    }

    public void createHighLightCommand(AbstractFormView billView, HighLightCursor cursor) {

        if (billView == null) {
            return;
        }

        String[] headFields = this.getHeadFields();

        if (headFields != null && headFields.length > 0) {

            // Head fields that share a name with an entry are skipped below, because that entry
            // emits its own commands in the loop that follows.
            Set<String> entryNameSet = new HashSet<>(3);
            if (entryColumnHighLights != null && entryColumnHighLights.length > 0) {

                for (EntryColumnHighLight entryColumnHighLight : entryColumnHighLights) {

                    entryNameSet.add(entryColumnHighLight.getEntryName());
                }
            }

            for (String field : headFields) {

                if (entryNameSet.contains(field)) {
                    continue;
                }

                // The flag is true only for a head cursor whose isOnHeadField(field) holds.
                Map<String, Object> ctls = HighLightHandler.createHeadCommand(field,
                        cursor != null && cursor.isHead() && cursor.isOnHeadField(field));
                billView.updateControlMetadata(field, ctls);
            }
        }

        if (entryColumnHighLights != null && entryColumnHighLights.length > 0) {

            for (EntryColumnHighLight entryColumnHighLight : entryColumnHighLights) {

                // Every entry gets the same cursor and builds its own commands from it, whether or
                // not the cursor points into that entry.
                entryColumnHighLight.createHighLightCommand(billView, cursor);

            }
        }

        // Runs after all metadata updates and also when cursor is null; its handling of null is up
        // to HighLightHandler.
        HighLightHandler.createScrollIntoView(cursor, billView);
    }

    public void createHighLightCommandToNewCursor(AbstractFormView billView, HighLightCursor newCursor) {

        if (billView == null) {
            return;
        }

        // A head cursor only turns on its own field. Any other cursor, including null, is passed
        // to every entry.
        if (newCursor != null && newCursor.isHead()) {

            Map<String, Object> ctls = HighLightHandler.createHeadCommand(newCursor.getHeadField(), true);
            billView.updateControlMetadata(newCursor.getHeadField(), ctls);

        } else if (entryColumnHighLights != null && entryColumnHighLights.length > 0) {

            for (EntryColumnHighLight entryColumnHighLight : entryColumnHighLights) {

                entryColumnHighLight.createHighLightCommandToNewCursor(billView, newCursor);
            }
        }
        HighLightHandler.createScrollIntoView(newCursor, billView);
    }

    public void createCommandToCancel(AbstractFormView billView) {

        if (billView == null) {
            return;
        }

        String[] headFields = this.getHeadFields();

        // Every head field is cancelled, including names shared with entries, unlike
        // createHighLightCommand, which skips those names.
        if (headFields != null && headFields.length > 0) {

            for (String field : headFields) {

                Map<String, Object> ctls = HighLightHandler.createHeadCommandCancel(field);
                billView.updateControlMetadata(field, ctls);
            }
        }

        if (entryColumnHighLights != null && entryColumnHighLights.length > 0) {

            for (EntryColumnHighLight entryColumnHighLight : entryColumnHighLights) {

                entryColumnHighLight.createCommandToCancel(billView);
            }
        }

    }
}
