// Stand-in for Realm, the object store the SDK keeps its accounts in, with the old (pre-1.0) Realm
// Java API its code calls. Maven Central serves only Realm 10, which lacks this API and needs
// native code, so this is a small working store kept in memory for the life of the process: the
// objects of each class keyed by their @PrimaryKey field, one write transaction at a time (it
// waits for a transaction on another thread), copies going in and stored objects coming out.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private static final ReentrantLock writeLock = new ReentrantLock();
    /** The tables as they were when the open transaction began, for cancelTransaction. */
    private static Map<Class<?>, LinkedHashMap<Object, RealmObject>> before;

    private boolean closed;

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (tables) {
            List<E> all = new ArrayList<>();
            LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
            if (table != null) {
                for (RealmObject each : table.values()) {
                    all.add(clazz.cast(each));
                }
            }
            return new RealmQuery<>(all);
        }
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        return where(clazz).findAll();
    }

    public void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        writeLock.lock();
        synchronized (tables) {
            before = new HashMap<>();
            tables.forEach((clazz, table) -> before.put(clazz, new LinkedHashMap<>(table)));
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        before = null;
        writeLock.unlock();
    }

    public void cancelTransaction() {
        checkInTransaction();
        synchronized (tables) {
            tables.clear();
            tables.putAll(before);
        }
        before = null;
        writeLock.unlock();
    }

    /** Runs the transaction and commits it, or cancels it and rethrows when it throws. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /** Stores a copy of a new object; an object with the same primary key is an error. */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (find(object.getClass(), key(object)) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + key(object));
        }
        return copyToRealmOrUpdate(object);
    }

    /** Stores a copy of the object, replacing the one with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        E stored = object.managed ? object : copy(object);
        stored.managed = true;
        synchronized (tables) {
            tables.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>()).put(key(stored), stored);
        }
        return stored;
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    static void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    static RealmObject find(Class<?> clazz, Object key) {
        synchronized (tables) {
            LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
            return table == null ? null : table.get(key);
        }
    }

    static void remove(RealmObject object) {
        synchronized (tables) {
            LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                table.remove(key(object));
            }
        }
    }

    /** The primary key's value, or the object itself for a class without one. */
    static Object key(RealmObject object) {
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return get(field, object);
            }
        }
        return object;
    }

    static Object field(RealmObject object, String name) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(name)) {
                return get(field, object);
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + object.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : fields(object.getClass())) {
                field.set(copy, field.get(object));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
    }

    /** The stored fields: the instance fields of the class and its supers below RealmObject. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
