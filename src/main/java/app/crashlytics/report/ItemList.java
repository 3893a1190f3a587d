package app.crashlytics.report;

import java.util.AbstractList;
import java.util.List;

/** A read-only list of report parts over its backing list. */
public final class ItemList extends AbstractList {
    public final List list;

    public ItemList(List list) {
        this.list = list;
    }

    @Override
    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
