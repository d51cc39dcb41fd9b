/*
 * Holds one highlight position, which is either a header field (headField) or an entry grid cell
 * (entryName, entryField, entryIndex), plus a flag that asks for focus. EntryHighLight creates and
 * compares these positions while it walks a grid. HighLightHandler turns them into the client's
 * style, scroll and focus commands.
 */
package kd.bos.ext.data.idi.model;

import java.util.List;
import java.util.Map;

import kd.bos.form.AbstractFormView;
import kd.bos.util.StringUtils;

public class HighLightCursor {
    /**
     * 单据头目标字段
     */
    private String headField;
    /**
     * 目标分录名称
     */
    private String entryName;
    /**
     * 目标分录列标识
     */
    private String entryField;
    /**
     * 目标分录行索引
     */
    private int entryIndex;
    /**
     * 是否获取光标焦点
     */
    private boolean focus;

    public HighLightCursor() {
    }

    /**
     * Header position; entryName stays null, so isEntry is false even though entryIndex defaults
     * to 0.
     */
    public HighLightCursor(String headField) {
        this.headField = headField;
    }

    /**
     * Entry cell position; headField stays null, so isHead is false.
     */
    public HighLightCursor(String entryName, String entryField, int entryIndex) {
        this.entryName = entryName;
        this.entryField = entryField;
        this.entryIndex = entryIndex;
    }

    public String getHeadField() {
        return headField;
    }

    public void setHeadField(String headField) {
        this.headField = headField;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getEntryField() {
        return entryField;
    }

    public void setEntryField(String entryField) {
        this.entryField = entryField;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    /**
     * 判断是否为单据头字段（单据头字段标识不为空）
     */
    public boolean isHead() {
        return StringUtils.isNotEmpty(headField);
    }

    /**
     * 判断是否为分录单元格
     */
    public boolean isEntry() {
        // All three parts are required: a non-empty entry name, a non-empty field and a row of 0
        // or more.
        return StringUtils.isNotEmpty(entryName) && StringUtils.isNotEmpty(entryField) && (entryIndex >= 0);
    }

    /**
     * 判断是该单据头字段标识是否等于目标字段标识
     */
    public boolean isOnHeadField(String headField) {
        // The argument must not be null; a null stored value simply gives false.
        return headField.equals(this.headField);
    }

    /**
     * 判断是该分录单元标识是否等于目标单元格标识
     */
    public boolean isOnEntryField(String entryName, String entryField, int entryIndex) {
        // entryName and entryField must not be null; all three parts must match exactly.
        return entryName.equals(this.entryName) && entryField.equals(this.entryField) && entryIndex == this.entryIndex;
    }

    /**
     * 光标位置还原高亮命令（非强制高亮）
     */
    public void createHighLightCommandRollback(AbstractFormView billView) {
        if (billView == null) {
            return;
        }
        // A cursor can carry both a header field and an entry cell, and each is repainted on its
        // own.
        if (isHead()) {
            //单据头字段标识高亮
            Map<String, Object> ctls = HighLightHandler.createHeadCommand(headField, false);
            billView.updateControlMetadata(headField, ctls);
        }
        if (isEntry()) {
            // 非强制高亮
            List<Map<String, Object>> rowStyle = HighLightHandler.createEntryCommand(entryField, entryIndex, false);
            billView.getClientProxy().invokeControlMethod(entryName, "setCellStyle", rowStyle);
        }
    }

    public boolean isFocus() {
        return focus;
    }

    /**
     * createEntryFocus moves grid focus only when this flag is true.
     */
    public void setFocus(boolean focus) {
        this.focus = focus;
    }
}
