/*
 * Tracks the highlighted cells of one grid entry, moves a cursor through them, and sends
 * cell-style and focus commands to the form view. Matched rows (entryIndexes) expose every column
 * in entryFields. When computed columns (customFuncEntryFieldSet) exist, every row from 0 to
 * entrySize - 1 can also be walked, but non-matched rows expose only those computed columns.
 * findFirst and findEnd give the two ends of that walk, and nextCursor and previousCursor step one
 * cell. The create methods paint the page holding the cursor, or clear all highlighting, through
 * HighLightHandler. The fields must be set before navigating, and the neighbour searches assume
 * entryIndexes is ascending.
 */
package kd.bos.ext.data.idi.model;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.util.StringUtils;
import kd.bos.util.CollectionUtils;

/**
 * desc:相同业务单据下分录高亮处理
 */
public class EntryHighLight {
    /**
     * 分录标识
     */
    private String entryName;

    /**
     * 基准时点匹配字段集合
     */
    private String[] entryFields;

    /**
     * 基准时点匹配行索引集合
     */
    private int[] entryIndexes;

    /**
     * 分录中计算分录字段集合
     */
    private Set<String> customFuncEntryFieldSet;

    /**
     * 分录行数
     */
    private int entrySize;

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

    public int[] getEntryIndexes() {
        return entryIndexes;
    }

    public void setEntryIndexes(int[] entryIndexes) {
        this.entryIndexes = entryIndexes;
    }

    public Set<String> getCustomFuncEntryFieldSet() {
        return customFuncEntryFieldSet;
    }

    public void setCustomFuncEntryFieldSet(Set<String> customFuncEntryFieldSet) {
        this.customFuncEntryFieldSet = customFuncEntryFieldSet;
    }

    public int getEntrySize() {
        return entrySize;
    }

    public void setEntrySize(int entrySize) {
        this.entrySize = entrySize;
    }

    @Override
    public EntryHighLight clone() {
        // Copies the entry name, a new copy of the field array and a new copy of the
        // computed-column set. entryIndexes and entrySize are not copied, so the clone has null
        // indexes and a row count of 0 until they are set.
        EntryHighLight other = new EntryHighLight();
        other.setEntryName(entryName);
        // An empty field array is not copied, so the clone keeps null rather than an empty array;
        // the same applies to an empty computed set below.
        if (entryFields != null && entryFields.length > 0) {
            String[] newEntryFields = new String[entryFields.length];
            System.arraycopy(entryFields, 0, newEntryFields, 0, entryFields.length);
            other.setEntryFields(newEntryFields);
        }
        if (CollectionUtils.isNotEmpty(customFuncEntryFieldSet)) {
            Set<String> newCustomFuncEntryFieldSet = new HashSet<>(10);
            newCustomFuncEntryFieldSet.addAll(customFuncEntryFieldSet);
            other.setCustomFuncEntryFieldSet(newCustomFuncEntryFieldSet);
        }
        return other;
    }

    /**
     * find the first cursor position
     */
    public HighLightCursor findFirst() {
        // 校验分录匹配基准时点变量是否为空
        if ((entryFields == null || entryFields.length == 0) || (entryIndexes == null || entryIndexes.length == 0) && entrySize <= 0) {
            // Because && binds tighter than ||, the check above returns null when there are no
            // fields, or when there are neither matched rows nor a positive row count.
            return null;
        }
        int entryIndex;
        String field;
        // 判断是否存在计算列
        if (CollectionUtils.isNotEmpty(customFuncEntryFieldSet)) {
            // With computed columns the walk covers every row, so it starts at row 0. If row 0 is
            // matched, it starts on the first column; otherwise it starts on the first computed
            // column in entryFields order. Example: fields [a,b,c], computed {b} and entryIndexes
            // [2] give (b,0).
            entryIndex = 0;
            field = isMatchRowIndex(entryIndex) ? entryFields[0] : findFirstCustomFuncEntryField();
        } else {
            // Without computed columns only matched rows can be walked, so the first listed
            // matched row is the start.
            entryIndex = entryIndexes[0];
            field = entryFields[0];
        }
        return new HighLightCursor(entryName, field, entryIndex);
    }

    /**
     * find the end cursor position
     */
    public HighLightCursor findEnd() {
        // 校验分录匹配基准时点变量是否为空
        if ((entryFields == null || entryFields.length == 0) || (entryIndexes == null || entryIndexes.length == 0) && entrySize <= 0) {
            return null;
        }
        return findEntryFieldEnd();
    }


    /**
     * find the end entry field position
     */
    private HighLightCursor findEntryFieldEnd() {
        int entryIndex;
        String field;
        // This mirrors findFirst. With computed columns the end row is entrySize - 1, and the end
        // cell is the last column if that row is matched, else the last computed column. Example:
        // fields [a,b,c], computed {b}, entryIndexes [2] and entrySize 4 give (b,3). Without
        // computed columns the end is the last listed matched row on the last column.
        int endIndex = entryFields.length - 1;
        if (CollectionUtils.isNotEmpty(customFuncEntryFieldSet)) {
            entryIndex = entrySize - 1;
            field = isMatchRowIndex(entryIndex) ? entryFields[endIndex] : findLastCustomFuncEntryField();
        } else {
            entryIndex = entryIndexes[entryIndexes.length - 1];
            field = entryFields[endIndex];
        }
        return new HighLightCursor(entryName, field, entryIndex);

    }

    /**
     * find the cursor position of the previous entry field
     */
    public HighLightCursor previousCursor(HighLightCursor curHighLightCursor) {
        if (curHighLightCursor == null) {
            return null;
        }
        if (curHighLightCursor.isEntry()) {
            int entryIndex = curHighLightCursor.getEntryIndex();
            boolean hasCustomFunctionField = CollectionUtils.isNotEmpty(customFuncEntryFieldSet);
            // The walk starts at row 0 when computed columns exist, otherwise at the first matched
            // row.
            int startIndex = hasCustomFunctionField ? 0 : entryIndexes[0];
            boolean isFirstRow = (startIndex == entryIndex);
            boolean curIndexIsMatchRow = isMatchRowIndex(entryIndex);
            // The cursor is at the start when it sits on the start row and on that row's first
            // walkable cell: the first column for a matched row, the first computed column
            // otherwise.
            boolean isFirst = curIndexIsMatchRow ?
                    (isFirstRow && entryFields[0].equals(curHighLightCursor.getEntryField())) :
                    (isFirstRow && curHighLightCursor.getEntryField().equals(findFirstCustomFuncEntryField()));
            // 当前已在分录开始
            if (isFirst) {
                return null;
            }
            // 如果当前在匹配行上
            if (curIndexIsMatchRow) {
                // Finds the cursor's column; if its field is not in entryFields the loop ends and
                // the method returns null.
                for (int i = 0; i < entryFields.length; i++) {
                    // 当前列等于分录列
                    if (entryFields[i].equals(curHighLightCursor.getEntryField())) {
                        if (i == 0) {// 当前列在第一列
                            // 判断是否存在计算列
                            if (CollectionUtils.isNotEmpty(customFuncEntryFieldSet)) {
                                // Steps up one row to that row's last walkable cell; row 0 has no
                                // earlier row.
                                if (entryIndex > 0) {
                                    int preEntryIndex = entryIndex - 1;
                                    String preEntryField = isMatchRowIndex(preEntryIndex) ?
                                            entryFields[entryFields.length - 1] : findLastCustomFuncEntryField();
                                    return new HighLightCursor(entryName, preEntryField, preEntryIndex);
                                } else {
                                    return null;
                                }
                            } else {
                                // Without computed columns, jumps to the nearest earlier matched
                                // row and its last column.
                                int preEntryIndex = findPreEntryIndex(entryIndex);
                                if (preEntryIndex > -1) { // 上一匹配行
                                    return new HighLightCursor(entryName, entryFields[entryFields.length - 1], preEntryIndex);
                                } else { // 无上一匹配行
                                    return null;
                                }
                            }
                        } else {// 当前列不是第一列
                            // Any other column steps one place left in the same row.
                            return new HighLightCursor(entryName, entryFields[i - 1], entryIndex);
                        }
                    }
                }
            } else {
                // 查找首个计算列
                String firstCustomFuncEntryField = findFirstCustomFuncEntryField();
                if (!firstCustomFuncEntryField.equals(curHighLightCursor.getEntryField())) {
                    // 当前不在首个计算列，查找当前行中的上一计算列
                    String nearFunctionField = null;
                    // Scans left to right up to the cursor's column and keeps the last computed
                    // column seen, which is the nearest one to its left. Example: fields
                    // [a,b,c,d], computed {b,d}, cursor on d gives b.
                    for (int i = 0; i < entryFields.length; i++) {
                        if (entryFields[i].equals(curHighLightCursor.getEntryField())) {
                            break;
                        } else if (customFuncEntryFieldSet.contains(entryFields[i])) {
                            nearFunctionField = entryFields[i];
                        }
                    }
                    if (StringUtils.isEmpty(nearFunctionField)) {
                        // On a non-matched row the cursor must be on a computed column that has
                        // another computed column before it; if none is found this throws.
                        throw new KDBizException("计算分录上一光标异常，找不到上一分录字段");
                    }
                    return new HighLightCursor(entryName, nearFunctionField, entryIndex);
                } else {
                    // On the first computed column, moves to the previous row's last walkable
                    // cell; at row 0 it falls through to null.
                    if (entryIndex > 0) {
                        int preEntryIndex = entryIndex - 1;
                        String preEntryField = isMatchRowIndex(preEntryIndex) ?
                                entryFields[entryFields.length - 1] : findLastCustomFuncEntryField();
                        return new HighLightCursor(entryName, preEntryField, preEntryIndex);
                    }
                }
            }

        }
        return null;
    }

    /**
     * 查找下一匹配行索引
     *
     * @param entryIndex 当前行
     */
    private int findNextEntryIndex(int entryIndex) {
        // Returns the first listed matched index greater than entryIndex, or -1 if there is none.
        // This is the nearest next row only when entryIndexes is ascending. Example: [1,4,7] from
        // 4 gives 7.
        int nearNextIndex = -1;
        if (entryIndexes == null || entryIndexes.length <= 0) {
            return nearNextIndex;
        }
        for (int i = 0; i < entryIndexes.length; i++) {
            if (entryIndex < entryIndexes[i]) {
                nearNextIndex = entryIndexes[i];
                break;
            }
        }
        return nearNextIndex;
    }

    /**
     * 查找上一匹配行索引
     *
     * @param entryIndex 当前行
     */
    private int findPreEntryIndex(int entryIndex) {
        // Scans from the end for the first listed index below entryIndex, or -1 if there is none;
        // this is the nearest earlier row only when entryIndexes is ascending. Example: [1,4,7]
        // from 4 gives 1.
        int nearPreIndex = -1;
        if (entryIndexes == null || entryIndexes.length <= 0) {
            return nearPreIndex;
        }
        for (int i = entryIndexes.length - 1; i >= 0; i--) {
            if (entryIndexes[i] < entryIndex) {
                nearPreIndex = entryIndexes[i];
                break;
            }
        }
        return nearPreIndex;
    }


    /**
     * find the cursor position of the next entry field
     */
    public HighLightCursor nextCursor(HighLightCursor curHighLightCursor) {
        if (curHighLightCursor == null) {
            return null;
        }
        if (curHighLightCursor.isEntry()) {
            String entryField = curHighLightCursor.getEntryField();
            boolean hasCustomFunctionField = CollectionUtils.isNotEmpty(customFuncEntryFieldSet);
            int entryIndex = curHighLightCursor.getEntryIndex();
            int fieldEndIndex = entryFields.length - 1;
            // The walk ends at entrySize - 1 with computed columns, otherwise at the last listed
            // matched row.
            int entryEndIndex = hasCustomFunctionField ? (this.entrySize - 1) : entryIndexes[entryIndexes.length - 1];
            boolean curIndexIsMatchRow = isMatchRowIndex(entryIndex);
            boolean isEndRow = (entryEndIndex == entryIndex);
            // The cursor is at the end when it sits on the end row and on that row's last walkable
            // cell.
            boolean isEnd = curIndexIsMatchRow ?
                    (isEndRow && entryFields[fieldEndIndex].equals(entryField))
                    : (isEndRow && entryField.equals(findLastCustomFuncEntryField()));
            // 当前已在分录结束
            if (isEnd) {
                return null;
            }
            // 如果是基准时点匹配行
            if (curIndexIsMatchRow) {
                for (int i = 0; i < entryFields.length; i++) {
                    if (entryFields[i].equals(entryField)) { // 当前列等于分录列
                        if (i == fieldEndIndex) { // 当前列在最后一列
                            // 判断是否存在计算列
                            if (customFuncEntryFieldSet != null && !customFuncEntryFieldSet.isEmpty()) {
                                // Moves down one row to that row's first walkable cell. Example:
                                // fields [a,b,c], computed {b}, entryIndexes [2] and entrySize 4:
                                // from (c,2), row 3 is not matched, so the result is (b,3).
                                if (entryIndex < entryEndIndex) {
                                    int nextEntryIndex = entryIndex + 1;
                                    String nextEntryField = isMatchRowIndex(nextEntryIndex) ?
                                            entryFields[0] : findFirstCustomFuncEntryField();
                                    return new HighLightCursor(entryName, nextEntryField, nextEntryIndex);
                                } else {
                                    return null;
                                }
                            } else {
                                // Example: entryIndexes [1,4] and fields [a,b]: from (b,1) the
                                // next matched row is 4, which gives (a,4).
                                int nextEntryIndex = findNextEntryIndex(entryIndex);
                                if (nextEntryIndex > -1) { // 下一匹配行
                                    return new HighLightCursor(entryName, entryFields[0], nextEntryIndex);
                                } else { // 无下一匹配行
                                    return null;
                                }
                            }
                        } else { // 当前列不是最后一列
                            // Any other column steps one place right in the same row.
                            return new HighLightCursor(entryName, entryFields[i + 1], entryIndex);
                        }
                    }
                }
            } else {
                // 当前不在最后一个计算列时，查找当前行中的下一计算列
                String lastCustomFuncEntryField = findLastCustomFuncEntryField();
                if (!lastCustomFuncEntryField.equals(entryField)) {
                    String nearFunctionField = null;
                    // Scans right to left down to the cursor's column and keeps the last computed
                    // column seen, which is the nearest one to its right.
                    for (int i = fieldEndIndex; i >= 0; i--) {
                        if (entryFields[i].equals(entryField)) {
                            break;
                        } else if (customFuncEntryFieldSet.contains(entryFields[i])) {
                            nearFunctionField = entryFields[i];
                        }
                    }
                    if (StringUtils.isEmpty(nearFunctionField)) {
                        // On a non-matched row a computed column must follow the cursor's column,
                        // otherwise this throws.
                        throw new KDBizException("计算分录下一光标异常，找不到下一分录字段");
                    }
                    return new HighLightCursor(entryName, nearFunctionField, entryIndex);
                } else {
                    // On the last computed column, moves to the next row while rows remain; on the
                    // end row it falls through to null.
                    if (entryIndex < entryEndIndex) {
                        int nextEntryIndex = entryIndex + 1;
                        String nextEntryField = isMatchRowIndex(nextEntryIndex) ?
                                entryFields[0] : findFirstCustomFuncEntryField();
                        return new HighLightCursor(entryName, nextEntryField, nextEntryIndex);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 查找第一个计算列
     */
    private String findFirstCustomFuncEntryField() {
        // Returns the first entryFields element that is in the computed set, so the order comes
        // from entryFields and not from the set. It returns null when the set is empty or shares
        // no field with entryFields.
        String field = null;
        if (CollectionUtils.isNotEmpty(customFuncEntryFieldSet)) {
            for (int i = 0; i < entryFields.length; i++) {
                if (customFuncEntryFieldSet.contains(entryFields[i])) {
                    field = entryFields[i];
                    break;
                }
            }
        }
        return field;
    }

    /**
     * 查找最后一个计算列
     */
    private String findLastCustomFuncEntryField() {
        // Same as findFirstCustomFuncEntryField but scans from the last column; it returns null in
        // the same cases.
        String field = null;
        if (CollectionUtils.isNotEmpty(customFuncEntryFieldSet)) {
            for (int i = entryFields.length - 1; i >= 0; i--) {
                if (customFuncEntryFieldSet.contains(entryFields[i])) {
                    field = entryFields[i];
                    break;
                }
            }
        }
        return field;
    }

    /**
     * 判断是否为匹配行索引
     */
    private boolean isMatchRowIndex(int entryIndex) {
        // Linear membership test on entryIndexes; it returns false when the array is null or
        // empty.
        boolean isMatch = false;
        if (entryIndexes != null && entryIndexes.length > 0) {
            for (int index : entryIndexes) {
                if (index == entryIndex) {
                    isMatch = true;
                    break;
                }
            }
        }
        return isMatch;
    }

    /**
     * create the command of cell change
     */
    public void createHighLightCommand(AbstractFormView billView, HighLightCursor cursor) {
        if (billView == null) {
            return;
        }
        EntryGrid entryGrid = billView.getControl(entryName);// 分录控件
        // Rows per grid page, used to turn a row index into a 1-based page number.
        int pageSize = entryGrid.getPageRow();// 分录每页分录条目数
        int startRowIndex = 0;
        // If the cursor is not on a cell of this entry, the row range of the first page is
        // painted.
        int endRowIndex = pageSize;
        // 光标位于当前分录时，定位光标所在页
        if (cursor != null && cursor.isEntry() && cursor.getEntryName().equals(this.entryName)) {
            AbstractGrid.GridState entryState = entryGrid.getEntryState();
            int currentPageIndex = entryState.getCurrentPageIndex();
            // Example: pageSize 50 and row 120 give page 3, which covers rows 100 to 149.
            int dataPageIndex = cursor.getEntryIndex() / pageSize + 1;
            boolean inCurrentPage = dataPageIndex == currentPageIndex;
            if (!inCurrentPage) {// 切换分页
                // The grid switches page before any cell style is sent.
                entryGrid.setPageIndex(dataPageIndex);
            }
            startRowIndex = (dataPageIndex - 1) * pageSize;
            endRowIndex = startRowIndex + pageSize;
        }

        // 存在计算列，则高亮当前页各行的计算列
        if (CollectionUtils.isNotEmpty(customFuncEntryFieldSet)) {
            // Styles every computed cell in the page range; the cursor's cell gets the cursor
            // colour and the rest get the plain highlight colour.
            for (int i = startRowIndex; i < endRowIndex; i++) {
                for (String functionField : customFuncEntryFieldSet) {
                    List<Map<String, Object>> rowStyle = HighLightHandler.createEntryCommand(functionField, i, cursor != null && cursor.isOnEntryField(entryName, functionField, i));
                    billView.getClientProxy().invokeControlMethod(entryName, "setCellStyle", rowStyle);
                }
            }
        }

        // 添加基准时点中行列高亮
        if (entryFields != null && entryFields.length > 0 && entryIndexes != null && entryIndexes.length > 0) {
            for (int matchRowIndex : entryIndexes) {
                // Only matched rows inside the page range are styled. Computed columns are skipped
                // because the loop above has already styled them.
                if (matchRowIndex >= startRowIndex && matchRowIndex < endRowIndex) {
                    for (String entryField : entryFields) {
                        if (customFuncEntryFieldSet != null && customFuncEntryFieldSet.contains(entryField)) {
                            continue;
                        }
                        List<Map<String, Object>> rowStyle = HighLightHandler.createEntryCommand(entryField, matchRowIndex, cursor != null && cursor.isOnEntryField(entryName, entryField, matchRowIndex));
                        billView.getClientProxy().invokeControlMethod(entryName, "setCellStyle", rowStyle);
                    }
                }
            }
        }

        // Focus is requested only when the cursor belongs to this entry; createEntryFocus also
        // needs the cursor's focus flag.
        if (cursor != null && (!StringUtils.isEmpty(cursor.getEntryName())) && cursor.getEntryName().equals(this.getEntryName())) {
            // set the cell focus
            HighLightHandler.createEntryFocus(cursor, billView);
        }
    }

    /**
     * 新分录页签高亮
     *
     * @param billView  单据视图
     * @param newCursor 新游标
     */
    public void createHighLightCommandToNewCursor(AbstractFormView billView, HighLightCursor newCursor) {
        if (billView == null) {
            return;
        }
        // Painting happens only when the cursor is on a cell of this entry.
        if (newCursor != null && newCursor.isEntry() && newCursor.getEntryName().equals(entryName)) {
            EntryGrid entryGrid = billView.getControl(entryName);// 分录控件
            int pageSize = entryGrid.getPageRow();// 分录每页分录条目数
            AbstractGrid.GridState entryState = entryGrid.getEntryState();
            int currentPageIndex = entryState.getCurrentPageIndex();// 切换去的新分录页签分录当前页
            int dataPageIndex = newCursor.getEntryIndex() / pageSize + 1;// 游标分录数据所在页
            boolean inCurrentPage = dataPageIndex == currentPageIndex;// 游标分录数据是否在当前页
            // When the cursor's row is on another page, the grid switches to that page and the
            // whole page is repainted the same way as in createHighLightCommand.
            if (!inCurrentPage) {// 游标数据在分录其他页
                // 先执行切换分页
                entryGrid.setPageIndex(dataPageIndex);
                //同createHighLightCommand方法
                int startRowIndex = (dataPageIndex - 1) * pageSize;
                int endRowIndex = startRowIndex + pageSize;
                // 存在计算列，则高亮当前页各行的计算列
                if (CollectionUtils.isNotEmpty(customFuncEntryFieldSet)) {
                    for (int i = startRowIndex; i < endRowIndex; i++) {
                        for (String functionField : customFuncEntryFieldSet) {
                            List<Map<String, Object>> rowStyle = HighLightHandler.createEntryCommand(functionField, i, newCursor.isEntry() && newCursor.isOnEntryField(entryName, functionField, i));
                            billView.getClientProxy().invokeControlMethod(entryName, "setCellStyle", rowStyle);
                        }
                    }
                }

                // 添加基准时点中行列高亮
                if (entryFields != null && entryFields.length > 0 && entryIndexes != null && entryIndexes.length > 0) {
                    for (int matchRowIndex : entryIndexes) {
                        if (matchRowIndex >= startRowIndex && matchRowIndex < endRowIndex) {
                            for (String entryField : entryFields) {
                                if (customFuncEntryFieldSet != null && customFuncEntryFieldSet.contains(entryField)) {
                                    continue;
                                }
                                List<Map<String, Object>> rowStyle = HighLightHandler.createEntryCommand(entryField, matchRowIndex, newCursor.isEntry() && newCursor.isOnEntryField(entryName, entryField, matchRowIndex));
                                billView.getClientProxy().invokeControlMethod(entryName, "setCellStyle", rowStyle);
                            }
                        }
                    }
                }
            } else if (newCursor.isEntry()) {// 操作后游标数据在当前页，则添加单个光标高亮
                // When the row is on the current page, only the cursor cell is restyled with the
                // cursor colour; other cells keep their styles.
                List<Map<String, Object>> rowStyle = HighLightHandler.createEntryCommand(newCursor.getEntryField(), newCursor.getEntryIndex(), true);
                billView.getClientProxy().invokeControlMethod(entryName, "setCellStyle", rowStyle);
            }
        }
        if (newCursor != null && (!StringUtils.isEmpty(newCursor.getEntryName())) && newCursor.getEntryName().equals(this.getEntryName())) {
            // set the cell focus
            HighLightHandler.createEntryFocus(newCursor, billView);
        }

    }

    /**
     * Paints white on every computed cell of rows 0 to entrySize - 1 and on every non-computed
     * field of each matched row, on all pages rather than only the visible one.
     */
    public void createCommandToCancel(AbstractFormView billView) {
        if (billView == null) {
            return;
        }
        if (CollectionUtils.isNotEmpty(customFuncEntryFieldSet)) {
            for (int i = 0; i < entrySize; i++) {
                for (String functionField : customFuncEntryFieldSet) {
                    // 取消计算列高亮
                    List<Map<String, Object>> rowStyle = HighLightHandler.createEntryCommandCancel(functionField, i);
                    billView.getClientProxy().invokeControlMethod(entryName, "setCellStyle", rowStyle);
                }
            }
        }
        if (entryFields != null && entryFields.length > 0 && entryIndexes != null && entryIndexes.length > 0) {
            for (int matchRowIndex : entryIndexes) {
                for (String entryField : entryFields) {
                    if (customFuncEntryFieldSet != null && customFuncEntryFieldSet.contains(entryField)) {
                        continue;
                    }
                    List<Map<String, Object>> rowStyle = HighLightHandler.createEntryCommandCancel(entryField, matchRowIndex);
                    billView.getClientProxy().invokeControlMethod(entryName, "setCellStyle", rowStyle);
                }
            }
        }
    }
}
