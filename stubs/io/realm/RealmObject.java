// Stand-in for Realm (see io.realm.Realm): base of the stored classes. An object is managed once
// the store holds it (query results, the return of copyToRealm...), and stays valid until removed.
package io.realm;

public abstract class RealmObject {
    transient boolean managed;

    /** Results load at once here; kept for the callers of the asynchronous Realm API. */
    public boolean load() {
        return true;
    }

    public boolean isValid() {
        return managed && Realm.find(getClass(), Realm.key(this)) == this;
    }

    public void removeFromRealm() {
        Realm.checkInTransaction();
        Realm.remove(this);
        managed = false;
    }
}
