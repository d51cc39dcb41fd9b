/*
 * Tracks the highlighted cells of one entry grid as a map from field to row indexes, together with
 * the field order. cellToRow turns that map into row-to-fields form, with rows ascending and
 * fields in entryFields order. findFirst, findEnd, previousCursor and nextCursor walk cells in
 * that row-major order. The command methods page the grid and send "setCellStyle" calls through
 * the view's client proxy, marking the cursor's cell as current. No cursor state is kept here:
 * each call recomputes from the two fields.
 */
package kd.bos.ext.data.idi.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.form.AbstractFormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.util.StringUtils;
import kd.bos.util.CollectionUtils;
import kd.bos.util.Pair;

/**
 * 列高亮
 */
public class EntryColumnHighLight {
    /**
     * 分录标识
     */
    private String entryName;
    /**
     * 字段集合-有序
     */
    private String[] entryFields;
    /**
     * 字段与行索引对照关系
     */
    private Map<String, int[]> fieldCellIndexMap;

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String[] getEntryFields() {
        return entryFields;
    }

    public void setEntryFields(String[] entryFields) {
        this.entryFields = entryFields;
    }

    public Map<String, int[]> getFieldCellIndexMap() {
        return fieldCellIndexMap;
    }

    public void setFieldCellIndexMap(Map<String, int[]> fieldCellIndexMap) {
        this.fieldCellIndexMap = fieldCellIndexMap;
    }

    /**
     * 获取第一个高亮单元格的游标
     * @return HighLightCursor
     */
    public HighLightCursor findFirst() {
        // With entryFields [f1, f2] and map {f2: [3], f1: [3, 7]}, cellToRow gives {3: [f1, f2],
        // 7: [f1]}, so the first cursor is (f1, row 3).
        if (entryFields == null || entryFields.length <= 0 || fieldCellIndexMap == null ||
                fieldCellIndexMap.isEmpty()) {
            return null;
        }

        Map<Integer, String[]> rowDataMap = cellToRow();
        if (rowDataMap == null) {
            return null;
        }
        // The map's key order is ascending, so the first key is the lowest row. Index 0 of that
        // row's fields is the one that comes first in entryFields.
        Optional<Integer> first = rowDataMap.keySet().stream().findFirst();
        Integer entryIndex = first.get();
        String field = rowDataMap.get(entryIndex)[0];
        return new HighLightCursor(entryName, field, entryIndex);
    }

    /**
     * 转换信息
     * @return Map<Integer, String[]>
     */
    private Map<Integer, String[]> cellToRow(){
        // Returns null when there is no input or no field has any row index; otherwise every row
        // maps to at least one field.
        if (entryFields == null || entryFields.length <= 0 || fieldCellIndexMap == null ||
                fieldCellIndexMap.isEmpty()) {
            return null;
        }

        // A HashMap is enough here because row order is fixed later by sorting.
        Map<Integer, Set<String>> rowFieldMap = new HashMap<>(10);

        /**
         * 合并行的字段
         */
        Set<Map.Entry<String, int[]>> fieldCellIndexEntrySet = fieldCellIndexMap.entrySet();
        for (Map.Entry<String, int[]> fieldCellIndexEntry: fieldCellIndexEntrySet) {
            String key = fieldCellIndexEntry.getKey();
            int[] rowIndexes = fieldCellIndexEntry.getValue();
            // Fields with null or empty index arrays add nothing to any row.
            if (rowIndexes == null || rowIndexes.length <= 0) {
                continue;
            }
            for (int rowIndex : rowIndexes) {
                // The set removes duplicates, so a row listed twice for one field holds that field
                // once.
                Set<String> fieldSet = rowFieldMap.computeIfAbsent(rowIndex, k -> new HashSet<>(10));
                fieldSet.add(key);
            }
        }

        if (rowFieldMap.isEmpty()) {
            return null;
        }

        /**
         * 按行索引及字段顺序排序
         */
        Map<String, Integer> fieldIndexMap = new HashMap<>();
        // A field's sort key is its position in entryFields.
        for (int i = 0; i < entryFields.length; i++) {
            fieldIndexMap.put(entryFields[i], i);
        }

        // Insertion order keeps rows ascending. findFirst, findPreEntryIndex and
        // findNextEntryIndex rely on this order.
        Map<Integer, String[]> sortRowFieldMap = new LinkedHashMap<>(10);
        Set<Integer> indexSet = rowFieldMap.keySet();
        List<Integer> indexList = new ArrayList<>(indexSet);
        indexList.sort(Integer::compare);
        for (Integer rowIndex : indexList) {
            Set<String> fieldSet = rowFieldMap.get(rowIndex);
            if (CollectionUtils.isEmpty(fieldSet)) {
                continue;
            }
            List<Pair<String, Integer>> fieldSortList = new ArrayList<>(fieldSet.size());
            for (String field : fieldSet) {
                fieldSortList.add(new Pair<>(field, fieldIndexMap.get(field)));
            }

            // Sorts fields within a row by entryFields position, so [f2, f1] becomes [f1, f2] when
            // entryFields is [f1, f2].
            fieldSortList.sort(Comparator.comparing(Pair::getValue));
            String[] fields = fieldSortList.stream()
                    .map(Pair::getKey)
                    .collect(Collectors.toList())
                    .toArray(new String[0]);
            sortRowFieldMap.put(rowIndex, fields);
        }
        // 返回转换
        return sortRowFieldMap;
    }

    /**
     * 查找最后一个高亮单元格的游标
     * @return HighLightCursor
     */
    public HighLightCursor findEnd() {
        if (entryFields == null || entryFields.length <= 0 || fieldCellIndexMap == null ||
                fieldCellIndexMap.isEmpty()) {
            return null;
        }

        return findEntryFieldEnd();
    }

    /**
     * 查找最后一个高亮单元格的游标
     * @return HighLightCursor
     */
    public HighLightCursor findEntryFieldEnd() {
        Map<Integer, String[]> rowDataMap = cellToRow();
        if (rowDataMap == null) {
            return null;
        }
        // Takes the highest row and its last sorted field. For {3: [f1, f2], 7: [f1]}, that gives
        // (f1, row 7).
        Optional<Integer> end = rowDataMap.keySet().stream().max(Integer::compareTo);
        Integer entryIndex = end.get();
        String[] rowField = rowDataMap.get(entryIndex);
        String field = rowField[rowField.length - 1];
        return new HighLightCursor(entryName, field, entryIndex);
    }

    /**
     * 上一个高亮游标
     * @param curHighLightCursor 当前游标
     * @return HighLightCursor
     */
    public HighLightCursor previousCursor(HighLightCursor curHighLightCursor) {
        // Steps back one cell in row-major order, and only for entry cursors. For rows {3: [f1,
        // f2], 7: [f1]}: (f1, 7) goes to (f2, 3), (f2, 3) goes to (f1, 3), and (f1, 3) gives null.
        if (curHighLightCursor == null) {
            return null;
        }

        if (curHighLightCursor.isEntry()) {
            Map<Integer, String[]> rowDataMap = cellToRow();
            int entryIndex = curHighLightCursor.getEntryIndex();
            String field = curHighLightCursor.getEntryField();

            String[] rowField = rowDataMap.get(entryIndex);
            if (rowField[0].equals(field)) {
                int preEntryIndex = findPreEntryIndex(entryIndex, rowDataMap.keySet());
                if (preEntryIndex > -1) {
                    String[] preRowField = rowDataMap.get(preEntryIndex);
                    String preField = preRowField[preRowField.length - 1];
                    return new HighLightCursor(entryName, preField, preEntryIndex);
                }
            } else {
                // A match at index 0 was handled by the branch above, so i - 1 is never negative
                // here.
                for (int i = 0; i < rowField.length; i++) {
                    if (rowField[i].equals(field)) {
                        String preField = rowField[i - 1];
                        return new HighLightCursor(entryName, preField, entryIndex);
                    }
                }
            }

        }
        return null;
    }

    /**
     * 查找上一条行索引
     *
     * @param entryIndex     当前行索引
     * @param entryIndexSet  原始索引值
     * @return  int
     */
    private int findPreEntryIndex(int entryIndex, Set<Integer> entryIndexSet) {
        // Walks the ascending keys and remembers the last one before entryIndex. For keys [3, 7]
        // and entryIndex 3 the loop breaks at once and returns -1.
        int preIndex = -1;

        for (Integer index : entryIndexSet) {
            if (index.compareTo(entryIndex) == 0) {
                break;
            }
            preIndex = index;
        }

        return preIndex;
    }

    /**
     * 下一个游标
     * @param curHighLightCursor 当前游标
     * @return HighLightCursor
     */
    public HighLightCursor nextCursor(HighLightCursor curHighLightCursor) {
        // Mirrors previousCursor. For rows {3: [f1, f2], 7: [f1]}: (f1, 3) goes to (f2, 3), (f2,
        // 3) goes to (f1, 7), and (f1, 7) gives null.
        if (curHighLightCursor == null) {
            return null;
        }

        if (curHighLightCursor.isEntry()) {
            Map<Integer, String[]> rowDataMap = cellToRow();
            int entryIndex = curHighLightCursor.getEntryIndex();
            String field = curHighLightCursor.getEntryField();

            String[] rowField = rowDataMap.get(entryIndex);
            if (rowField[rowField.length - 1].equals(field)) {
                int nextEntryIndex = findNextEntryIndex(entryIndex, rowDataMap.keySet());
                if (nextEntryIndex > -1) {
                    String[] nextRowField = rowDataMap.get(nextEntryIndex);
                    String nextField = nextRowField[0];
                    return new HighLightCursor(entryName, nextField, nextEntryIndex);
                }
            } else {
                for (int i = 0; i < rowField.length; i++) {
                    if (rowField[i].equals(field)) {
                        // A match on the last field was handled above, so i + 1 stays inside the
                        // row.
                        String nextField = rowField[i + 1];
                        return new HighLightCursor(entryName, nextField, entryIndex);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first key greater than entryIndex, or -1 if there is none. This relies on the
     * keys being ascending.
     */
    private int findNextEntryIndex(int entryIndex, Set<Integer> entryIndexSet) {
        int nextIndex = -1;

        for (Integer index : entryIndexSet) {
            if (index.compareTo(entryIndex) > 0) {
                nextIndex = index;
                break;
            }
        }

        return nextIndex;
    }

    /**
     * 创建高亮方法
     * @param billView 界面对象
     * @param cursor 游标
     */
    public void createHighLightCommand(AbstractFormView billView, HighLightCursor cursor) {
        // Without a cursor in this entry, the styled range is rows 0 to pageSize - 1. With one,
        // the grid moves to the cursor's 1-based page: pageSize 20 and row 45 give page 45 / 20 +
        // 1 = 3, covering rows 40 to 59.
        if (billView == null) {
            return;
        }

        EntryGrid entryGrid = billView.getControl(entryName);

        int pageSize = entryGrid.getPageRow();
        int startRowIndex = 0;
        int endRowIndex = pageSize;
        if (cursor != null && cursor.isEntry() && cursor.getEntryName().equals(entryName)) {
            AbstractGrid.GridState entryState = entryGrid.getEntryState();
            int currentPageIndex = entryState.getCurrentPageIndex();
            int dataPageIndex = cursor.getEntryIndex() / pageSize + 1;
            // 判断是不是在当前页面
            boolean inCurrentPage = dataPageIndex == currentPageIndex;
            if (!inCurrentPage) {
                // The page is switched before styling so the cell styles apply to the rows now
                // shown.
                entryGrid.setPageIndex(dataPageIndex);
            }
            startRowIndex = (dataPageIndex - 1) * pageSize;
            endRowIndex = startRowIndex + pageSize;
        }


        // Sends one setCellStyle call per matched cell on the page. Only the cursor's own cell is
        // flagged as current.
        if (entryFields != null && entryFields.length > 0 && fieldCellIndexMap != null &&
                !fieldCellIndexMap.isEmpty()) {
            for (String entryField: entryFields) {
                int[] entryIndexes = fieldCellIndexMap.get(entryField);
                if (entryIndexes == null) {
                    continue;
                }
                for (int matchRowIndex: entryIndexes) {
                    if (matchRowIndex >= startRowIndex && matchRowIndex < endRowIndex) {
                        List<Map<String, Object>> rowStyle =
                                HighLightHandler.createEntryCommand(entryField, matchRowIndex, cursor != null && cursor.isOnEntryField(entryName, entryField, matchRowIndex));
                        billView.getClientProxy().invokeControlMethod(entryName, "setCellStyle",
                                rowStyle);
                    }
                }
            }
        }
        // Focus moves only when the cursor belongs to this entry.
        if(cursor != null && !StringUtils.isEmpty(cursor.getEntryName()) &&
                cursor.getEntryName().equals(this.getEntryName())){
            HighLightHandler.createEntryFocus(cursor,billView);
        }
    }

    /**
     * 创建新游标的高亮
     * @param billView 界面对象
     * @param newCursor 游标
     */
    public void createHighLightCommandToNewCursor(AbstractFormView billView, HighLightCursor newCursor) {
        // When the new cursor is on another page, the grid switches page and every match on that
        // page is styled, marking the cursor cell. On the same page, only the cursor's cell is
        // sent, flagged as current.
        if (billView == null) {
            return;
        }

        if ( newCursor != null && newCursor.isEntry() && newCursor.getEntryName().equals(entryName)) {
            EntryGrid entryGrid = billView.getControl(entryName);
            int pageSize = entryGrid.getPageRow();
            AbstractGrid.GridState entryState = entryGrid.getEntryState();
            int currentPageIndex = entryState.getCurrentPageIndex();
            int dataPageIndex = newCursor.getEntryIndex() / pageSize + 1;
            // 判断是不是在当前页面
            boolean inCurrentPage = dataPageIndex == currentPageIndex;
            if (!inCurrentPage) {
                entryGrid.setPageIndex(dataPageIndex);
                int startRowIndex = (dataPageIndex - 1) * pageSize;
                int endRowIndex = startRowIndex + pageSize;

                if (entryFields != null && entryFields.length > 0 && fieldCellIndexMap != null &&
                        !fieldCellIndexMap.isEmpty()) {
                    for (String entryField: entryFields) {
                        int[] entryIndexes = fieldCellIndexMap.get(entryField);
                        if (entryIndexes == null) {
                            continue;
                        }
                        for (int matchRowIndex: entryIndexes) {
                            if (matchRowIndex >= startRowIndex && matchRowIndex < endRowIndex) {
                                List<Map<String, Object>> rowStyle =
                                        HighLightHandler.createEntryCommand(entryField, matchRowIndex, newCursor.isOnEntryField(entryName, entryField, matchRowIndex));
                                billView.getClientProxy().invokeControlMethod(entryName, "setCellStyle",
                                        rowStyle);
                            }
                        }
                    }
                }
            } else {
                List<Map<String, Object>> rowStyle =
                        HighLightHandler.createEntryCommand(newCursor.getEntryField(), newCursor.getEntryIndex(), true);
                billView.getClientProxy().invokeControlMethod(entryName, "setCellStyle",
                        rowStyle);

            }
        }

        if(newCursor != null && !StringUtils.isEmpty(newCursor.getEntryName()) &&
                newCursor.getEntryName().equals(this.getEntryName())){
            HighLightHandler.createEntryFocus(newCursor,billView);
        }
    }

    /**
     * 取消高亮方法
     * @param billView 界面对象
     */
    public void createCommandToCancel(AbstractFormView billView) {
        // Sends a cancel style for every matched cell on all pages, one setCellStyle call per
        // cell, regardless of the page shown.
        if (billView == null) {
            return;
        }

        if (entryFields == null || entryFields.length <= 0 || fieldCellIndexMap == null ||
                fieldCellIndexMap.isEmpty()) {
            return;
        }

        for (String entryField: entryFields) {
            int[] entryIndexes = fieldCellIndexMap.get(entryField);
            if (entryIndexes == null) {
                continue;
            }
            for (int matchRowIndex: entryIndexes) {
                List<Map<String, Object>> rowStyle = HighLightHandler.createEntryCommandCancel(entryField,
                        matchRowIndex);
                billView.getClientProxy().invokeControlMethod(entryName, "setCellStyle",
                        rowStyle);
            }
        }
    }

}
