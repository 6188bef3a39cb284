// Stand-in for Realm (see io.realm.Realm): the order of RealmResults.sort.
package io.realm;

public enum Sort {
    DESCENDING
}
