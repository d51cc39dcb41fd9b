// Stand-in of the platform: a grid control and its paging state.
package kd.bos.form.control;

public abstract class AbstractGrid extends Control {

    public static class GridState {

        int currentPageIndex = 1;

        public int getCurrentPageIndex() {
            return currentPageIndex;
        }
    }
}
