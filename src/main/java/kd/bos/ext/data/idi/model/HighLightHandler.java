/*
 * Builds the payloads that colour highlighted cells on the client. A header command is a map of
 * control id and background colour, used with updateControlMetadata. An entry command is a
 * one-element list of row, column and style, used with the grid's setCellStyle method. The force
 * flag picks the cursor colour instead of the plain highlight colour, and the cancel variants
 * paint white. It also sends scroll-into-view and cell-focus actions for a HighLightCursor.
 */
package kd.bos.ext.data.idi.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.AbstractFormView;

/**
 * 基准时点高亮控制类
 */
public class HighLightHandler {
    /**
     * 单元格白色
     */
    public static final String COLOR_WHITE = "#FFF";

    /**
     * 高亮底色
     */
    public static final String COLOR_HIGH = "#FFFBCB";

    /**
     * 强制高亮底色
     */
    public static final String COLOR_CURSOR = "#FFE97A";

    /**
     * 单据表头高亮处理，背景色
     */
    public static Map<String, Object> createHeadCommand(String field, boolean isForce) {
        return createHeadCommandCore(field, isForce ? COLOR_CURSOR : COLOR_HIGH);
    }

    /**
     * 单据表头高亮取消处理，背景色白色
     */
    public static Map<String, Object> createHeadCommandCancel(String field) {
        return createHeadCommandCore(field, COLOR_WHITE);
    }

    /**
     * 单据表头高亮处理核心逻辑，背景色
     */
    public static Map<String, Object> createHeadCommandCore(String field, String color) {
        Map<String, Object> ctls = new HashMap<>(10);
        ctls.put("id", field);
        ctls.put("bc", color);
        return ctls;
    }

    /**
     * 分录单据表体高亮取消处理
     */
    public static List<Map<String, Object>> createEntryCommandCancel(String field, int rowIndex) {
        return createEntryCommandCore(field, rowIndex, COLOR_WHITE);
    }

    /**
     * 分录单据表体高亮处理
     */
    public static List<Map<String, Object>> createEntryCommand(String field, int rowIndex, boolean isForce) {
        return createEntryCommandCore(field, rowIndex, isForce ? COLOR_CURSOR : COLOR_HIGH);
    }

    /**
     * 分录单据表体高亮处理核心逻辑
     */
    public static List<Map<String, Object>> createEntryCommandCore(String field, int rowIndex, String color) {
        // Each call styles one cell: r is the row index, c is the column key, and s is a style map
        // that holds only the background colour bc.
        List<Map<String, Object>> rowStyle = new ArrayList<>();
        Map<String, Object> mapStyle = new HashMap<>();

        mapStyle.put("bc", color);
        Map<String, Object> val = new HashMap<>();
        val.put("r", rowIndex);
        val.put("c", field);
        val.put("s", mapStyle);
        rowStyle.add(val);
        return rowStyle;
    }

    /**
     * 滚动到可视区域
     */
    public static void createScrollIntoView(HighLightCursor cursor, AbstractFormView billView) {
        if (cursor == null || billView == null) {
            return;
        }
        Map<String, Object> ctls = new HashMap<>(10);
        // The scroll target is the header field for a header cursor, otherwise the entry name, not
        // a row.
        ctls.put("k", cursor.isHead() ? cursor.getHeadField() : cursor.getEntryName());
        billView.getClientProxy().addAction("scrollIntoView", ctls);
    }

    /**
     * 获取焦点
     */
    public static void createEntryFocus(HighLightCursor cursor, AbstractFormView billView) {
        if (cursor == null || billView == null) {
            return;
        }
        // Focus needs both an entry cell and the cursor's focus flag; otherwise nothing is sent.
        if (cursor.isEntry() && cursor.isFocus()) {
            billView.getClientProxy().focusCell(cursor.getEntryName(), cursor.getEntryIndex(), cursor.getEntryField());
        }
    }


}
