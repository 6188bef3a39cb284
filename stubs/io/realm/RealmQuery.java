// Stand-in for Realm (see io.realm.Realm): a query on one stored class.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final List<E> matches;

    RealmQuery(List<E> all) {
        matches = all;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        matches.removeIf(each -> value == null ? Realm.field(each, fieldName) != null
                : !value.equals(Realm.field(each, fieldName)));
        return this;
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * Returns a fixed snapshot, unlike Realm, whose results update live.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(new ArrayList<>(matches));
    }
}
