/*
 * Row highlight that also carries the number of the invoice rule it belongs to.
 */
package kd.bos.ext.data.idi.model;

/**
 * 发票高亮信息
 */
public class InvoiceHighLight extends RowBaseHighLight {

    //对应发票规则编号
    private String ruleNo;

    public String getRuleNo() {
        return ruleNo;
    }

    public void setRuleNo(String ruleNo) {
        this.ruleNo = ruleNo;
    }
}
