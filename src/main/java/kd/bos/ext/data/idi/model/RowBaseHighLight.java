/*
 * Tracks row highlights on a form as plain head fields (from BaseHighLight.getHeadFields) plus
 * per-entry EntryHighLight objects, and moves a HighLightCursor through them. nextCursor and
 * previousCursor rebuild a name-to-entry map, then either step around a ring of head fields or
 * delegate to the entry named by the cursor, stepping to the neighbouring head field once that
 * entry has no further highlight. findFirstCursor chooses the starting position. The command
 * methods write highlight, move and cancel metadata to an AbstractFormView and let each entry
 * write its own.
 */
package kd.bos.ext.data.idi.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.form.AbstractFormView;

/**
 * 高亮信息
 */
public class RowBaseHighLight extends BaseHighLight {

    //分录信息
    private EntryHighLight[] entryHighLight;

    /**
     * Maps an entry name to its EntryHighLight. It stays null until createCache runs; after that,
     * LinkUpBillHighLight.findEntryHighLight reads it.
     */
    protected Map<String, EntryHighLight> cacheEntryHighLightIndex;

    public EntryHighLight[] getEntryHighLight() {
        return entryHighLight;
    }

    public void setEntryHighLight(EntryHighLight[] entryHighLight) {
        this.entryHighLight = entryHighLight;
    }

    public void createCache() {

        // A new map is built each time, so the index reflects the current entry array; for
        // duplicate names the last entry in the array wins.
        cacheEntryHighLightIndex = new HashMap<>(5);
        if (entryHighLight != null && entryHighLight.length > 0) {

            for (EntryHighLight entryHighLight : this.getEntryHighLight()) {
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
        // Must run before previousHeadFieldCursor, which reads cacheEntryHighLightIndex to tell
        // entries apart from plain head fields.
        createCache();

        if (curHighLightCursor.isHead()) {

            return previousHeadFieldCursor(curHighLightCursor.getHeadField());
        }

        EntryHighLight[] entryHighLights = getEntryHighLight();

        boolean returnHead = false;
        // Only the first entry matching the cursor's entry name is asked. If no entry matches, the
        // method returns null without touching the head-field ring.
        for (int i = 0; i < entryHighLights.length; i++) {
            EntryHighLight entryHighLight = entryHighLights[i];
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

        // The matched entry has no earlier highlight, so the search continues backward around the
        // ring from that entry's name.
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
        // With no head fields, entry names in array order stand in as the ring. With no entries
        // either, there is nothing to move to.
        if (headFields == null || headFields.length <= 0) {

            if (this.entryHighLight == null || this.entryHighLight.length <= 0) {
                return null;
            }

            headFields = new String[this.entryHighLight.length];
            for (int i = 0; i < this.entryHighLight.length; i++) {
                headFields[i] = this.entryHighLight[i].getEntryName();
            }
        }

        for (int i = 0; i < headFields.length; i++) {

            if (headFieldOrEntryName.equals(headFields[i])) {
                int preIndex = i - 1;
                // Wraps to the end of the ring. For example, with 4 names and a match at i = 0,
                // preIndex = -1 + 4 = 3.
                if (preIndex < 0) {
                    preIndex = preIndex + headFields.length;
                }
                // A name absent from the cache is treated as a plain head field and becomes a head
                // cursor. An entry contributes its last highlight through findEnd.
                EntryHighLight entryHighLight = cacheEntryHighLightIndex.get(headFields[preIndex]);
                if (entryHighLight == null) {
                    return new HighLightCursor(headFields[preIndex]);
                }
                // A null findEnd lets the loop continue. Only a later repeat of the same name can
                // still produce a cursor; otherwise the result is null.
                HighLightCursor cursor = entryHighLight.findEnd();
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

            if (this.entryHighLight == null || this.entryHighLight.length <= 0) {
                return null;
            }

            headFields = new String[this.entryHighLight.length];
            for (int i = 0; i < this.entryHighLight.length; i++) {
                headFields[i] = this.entryHighLight[i].getEntryName();
            }
        }

        for (int i = 0; i < headFields.length; i++) {

            if (headFieldOrEntryName.equals(headFields[i])) {
                int nextIndex = i + 1;
                // Wraps to the start of the ring. For example, with 4 names and a match at i = 3,
                // nextIndex = 4 % 4 = 0.
                if (nextIndex >= headFields.length) {
                    nextIndex = nextIndex % headFields.length;
                }

                EntryHighLight entryHighLight = cacheEntryHighLightIndex.get(headFields[nextIndex]);
                if (entryHighLight == null) {
                    return new HighLightCursor(headFields[nextIndex]);
                }
                // Going forward, an entry is entered at its first highlight.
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

        EntryHighLight[] entryHighLights = getEntryHighLight();

        boolean returnHead = false;
        // This guard lets an empty or null entry array yield null instead of walking the loop.
        if (entryHighLights != null && entryHighLights.length > 0) {

            for (int i = 0; i < entryHighLights.length; i++) {

                EntryHighLight entryHighLight = entryHighLights[i];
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

            // The matched entry has no later highlight, so the search moves forward around the
            // ring starting at that entry's name.
            if (returnHead) {

                //需要往下一个表头返回第一个高亮
                return nextHeadFieldCursor(curHighLightCursor.getEntryName());
            }

        }
        return null;
    }

    public HighLightCursor findFirstCursor() {

        String[] headFields = this.getHeadFields();

        // Head fields decide the start: the first plain field yields a head cursor, while an entry
        // yields its first highlight, or the loop moves on when it has none.
        if (headFields != null && headFields.length > 0) {

            createCache();

            for (int i = 0; i < headFields.length; i++) {
                EntryHighLight entryHighLight = cacheEntryHighLightIndex.get(headFields[i]);
                if (entryHighLight == null) {
                    return new HighLightCursor(headFields[i]);
                }

                HighLightCursor cursor = entryHighLight.findFirst();
                if (cursor != null) {
                    return cursor;
                }
            }

        } else {

            // Without head fields, the cache is not built, and entries are tried in array order.
            EntryHighLight[] entryHighLights = getEntryHighLight();

            if (entryHighLights != null && entryHighLights.length > 0) {

                for (EntryHighLight entryHighLight : entryHighLights) {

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

            // Collects entry names so that head fields named like an entry are left to that
            // entry's own createHighLightCommand.
            Set<String> entryNameSet = new HashSet<>(3);
            if (entryHighLight != null && entryHighLight.length > 0) {

                for (EntryHighLight highLight : entryHighLight) {

                    entryNameSet.add(highLight.getEntryName());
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

        if (entryHighLight != null && entryHighLight.length > 0) {

            for (EntryHighLight highLight : entryHighLight) {

                // Each entry receives the same cursor and decides its own highlighting from it.
                highLight.createHighLightCommand(billView, cursor);

            }
        }

        // Called after all updates and also when the cursor is null.
        HighLightHandler.createScrollIntoView(cursor, billView);
    }

    public void createHighLightCommandToNewCursor(AbstractFormView billView, HighLightCursor newCursor) {

        if (billView == null) {
            return;
        }

        // A head cursor marks only its field. Otherwise every entry is handed the cursor, even
        // when it is null.
        if (newCursor != null && newCursor.isHead()) {

            Map<String, Object> ctls = HighLightHandler.createHeadCommand(newCursor.getHeadField(), true);
            billView.updateControlMetadata(newCursor.getHeadField(), ctls);

        } else if (entryHighLight != null && entryHighLight.length > 0) {

            for (EntryHighLight highLight : entryHighLight) {

                highLight.createHighLightCommandToNewCursor(billView, newCursor);
            }
        }
        HighLightHandler.createScrollIntoView(newCursor, billView);
    }

    public void createCommandToCancel(AbstractFormView billView) {

        if (billView == null) {
            return;
        }

        String[] headFields = this.getHeadFields();

        // Cancels every head field, without skipping names that also belong to an entry.
        if (headFields != null && headFields.length > 0) {

            for (String field : headFields) {

                Map<String, Object> ctls = HighLightHandler.createHeadCommandCancel(field);
                billView.updateControlMetadata(field, ctls);
            }
        }

        if (entryHighLight != null && entryHighLight.length > 0) {

            for (EntryHighLight highLight : entryHighLight) {

                // Each entry then cancels its own highlights.
                highLight.createCommandToCancel(billView);
            }
        }

    }
}
