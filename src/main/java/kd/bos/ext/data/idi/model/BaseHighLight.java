/*
 * Serializable base holding the ordered array of head field and panel keys that subclasses read
 * and replace.
 */
package kd.bos.ext.data.idi.model;

import java.io.Serializable;

/**
 * 最外层 高亮单元格
 */
public class BaseHighLight implements Serializable {
    /**
     * 表头字段及面板
     */
    private String[] headFields;

    public String[] getHeadFields() {
        return headFields;
    }

    public void setHeadFields(String[] headFields) {
        this.headFields = headFields;
    }
}
