/*
 * Row highlight for a linked business bill: it adds the bill type, bill id, matched link-rule
 * index and a source-bill flag to the head-field and entry navigation inherited from
 * RowBaseHighLight, plus a lookup of one entry by name and a copying clone.
 */
package kd.bos.ext.data.idi.model;

import kd.bos.util.StringUtils;

/**
 * 关联单据高亮信息
 */
public class LinkUpBillHighLight extends RowBaseHighLight {

    //业务单据类型
    private String billType;
    private String billId;

    //对应关联规则下标
    private int ruleIndex = -1;

    //该关联的单据属于源单
    private boolean isSource;

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public int getRuleIndex() {
        return ruleIndex;
    }

    public void setRuleIndex(int ruleIndex) {
        this.ruleIndex = ruleIndex;
    }

    public boolean isSource() {
        return isSource;
    }

    public void setSource(boolean source) {
        isSource = source;
    }

    public EntryHighLight findEntryHighLight(String entryName) {

        // Null or empty names return null before any lookup.
        if (StringUtils.isEmpty(entryName)) {
            return null;
        }
        EntryHighLight cache;

        // The cache is used only after createCache has run. A miss falls back to a scan that
        // returns the first match, or null when there is no entry array.
        if (this.cacheEntryHighLightIndex != null) {
            if ((cache = this.cacheEntryHighLightIndex.get(entryName)) != null) {
                return cache;
            }
        }
        if (this.getEntryHighLight() == null) {
            return null;
        }
        for (EntryHighLight entryHighLight : this.getEntryHighLight()) {

            if (entryHighLight.getEntryName().equals(entryName)) {
                return entryHighLight;
            }
        }

        return null;
    }

    @Override
    public LinkUpBillHighLight clone() {
        LinkUpBillHighLight other = new LinkUpBillHighLight();
        other.setBillType(billType);
        other.setSource(isSource);

        // The head-field array is copied into a new array, so changing the clone's array does not
        // change this object's array.
        if (getHeadFields() != null && getHeadFields().length > 0) {

            String[] newHeadFields = new String[getHeadFields().length];
            System.arraycopy(getHeadFields(), 0, newHeadFields, 0, getHeadFields().length);
            other.setHeadFields(newHeadFields);
        }

        if (getEntryHighLight() != null && getEntryHighLight().length > 0) {
            // Each entry is replaced by its own clone() rather than shared by reference.
            EntryHighLight[] newEntryHighLights = new EntryHighLight[getEntryHighLight().length];
            for (int i = 0; i < newEntryHighLights.length; i++) {
                newEntryHighLights[i] = getEntryHighLight()[i].clone();
            }
            other.setEntryHighLight(newEntryHighLights);
        }

        return other;
    }
}
