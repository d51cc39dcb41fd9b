// Stand-in of the platform: the filter a list is opened with.
package kd.bos.list;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private QFilter filter;

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
