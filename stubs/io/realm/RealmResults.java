// Stand-in for Realm (see io.realm.Realm): the objects a query found, in store order until sorted.
package io.realm;

import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    /** Results load at once here; kept for the callers of the asynchronous Realm API. */
    public boolean load() {
        return true;
    }

    /** Sorts these results in place by the field's value (unset values first when ascending). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sort(String fieldName, Sort sortOrder) {
        Comparator<E> order = Comparator.comparing(each -> (Comparable) Realm.field(each, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        items.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }
}
