/*
 * Adds attachment panel keys to a row highlight's head fields before any highlight or navigation
 * work uses them. restoreHeadField merges the keys into the head-field array inherited from
 * BaseHighLight. Each overridden operation calls it first and then delegates to the superclass, so
 * the superclass always sees the merged array. A flag keeps the merge from running more than once
 * per object.
 */
package kd.bos.ext.data.idi.model;

import kd.bos.form.AbstractFormView;

/**
 * 附件高亮
 */
public class AttachmentHighLight extends RowBaseHighLight {
    private int ruleIndex;
    /**
     * 附件面板
     */
    private String[] attachmentPanels;
    /**
     * 附件面板已并入表头字段
     */
    private boolean headFieldRestored;

    public String[] getAttachmentPanels() {
        return attachmentPanels;
    }

    public void setAttachmentPanels(String[] attachmentPanels) {
        this.attachmentPanels = attachmentPanels;
    }

    public int getRuleIndex() {
        return ruleIndex;
    }

    public void setRuleIndex(int ruleIndex) {
        this.ruleIndex = ruleIndex;
    }

    /**
     * 恢复附件面板
     */
    private void restoreHeadField() {

        // The head fields are read before the guard, and the guard returns early when the merge
        // has already run or there are no panels. With head fields [a, b] and panels [p], the
        // result is [a, b, p]. With no head fields, entry names come first: entries E1, E2 and
        // panels [p] give [E1, E2, p].
        String[] headFields = getHeadFields();

        if (headFieldRestored || attachmentPanels == null || attachmentPanels.length <= 0) {
            return;
        }
        // The flag is set before merging because every override calls this method, and repeated
        // calls would otherwise append the panels again.
        headFieldRestored = true;


        if( headFields != null && headFields.length > 0 ){
            int headCount = headFields.length;
            String[] newHeadFields = new String[headCount + attachmentPanels.length];
            if (headCount > 0) {
                System.arraycopy(headFields, 0, newHeadFields, 0, headCount);
            }

            System.arraycopy(attachmentPanels, 0, newHeadFields, headCount, attachmentPanels.length);

            this.setHeadFields(newHeadFields);
        } else {
            /**
             * 没有表头字段时，先放分录名称，再放附件面板
             */
            EntryHighLight[] entryHighLight = getEntryHighLight();
            int headCount = (null != entryHighLight && entryHighLight.length > 0) ? entryHighLight.length + attachmentPanels.length:attachmentPanels.length;
            String[] newHeadFields = new String[headCount];

            if (entryHighLight != null && entryHighLight.length > 0) {
                for (int i = 0; i < entryHighLight.length; i++) {
                    newHeadFields[i] = entryHighLight[i].getEntryName();
                }
            }

            for (int i = 0; i < attachmentPanels.length; i++) {
                // The offset skips the slots already filled with entry names; with two entries,
                // panels start at slot 2.
                int index = (entryHighLight != null && entryHighLight.length > 0)? entryHighLight.length:0;
                newHeadFields[index + i] = attachmentPanels[i];
            }
            this.setHeadFields(newHeadFields);
        }
    }

    @Override
    public void createHighLightCommand(AbstractFormView billView, HighLightCursor cursor) {

        if (billView == null) {
            return;
        }

        // The merge must come before the superclass call so that the highlight commands cover the
        // attachment panels. A null view returns before the merge.
        restoreHeadField();
        super.createHighLightCommand(billView, cursor);
    }

    @Override
    public HighLightCursor previousCursor(HighLightCursor curHighLightCursor) {
        // Navigation can run before any command has been created, so each entry point merges on
        // its own.
        restoreHeadField();
        return super.previousCursor(curHighLightCursor);
    }

    @Override
    public HighLightCursor nextCursor(HighLightCursor curHighLightCursor) {
        restoreHeadField();
        return super.nextCursor(curHighLightCursor);
    }

    @Override
    public void createCommandToCancel(AbstractFormView billView) {
        if (billView == null) {
            return;
        }
        restoreHeadField();
        super.createCommandToCancel(billView);
    }

    @Override
    public HighLightCursor findFirstCursor() {
        restoreHeadField();
        return super.findFirstCursor();
    }
}
