// Stand-in of the platform: an entry grid shown a page of pageRow rows at a time.
package kd.bos.form.control;

public class EntryGrid extends AbstractGrid {

    private final int pageRow;

    private final GridState entryState = new GridState();

    public EntryGrid(int pageRow) {
        this.pageRow = pageRow;
    }

    public int getPageRow() {
        return pageRow;
    }

    public GridState getEntryState() {
        return entryState;
    }

    public void setPageIndex(int pageIndex) {
        entryState.currentPageIndex = pageIndex;
        view.queueAction("setPageIndex", "key", getKey(), "pageIndex", pageIndex);
    }
}
