// In-memory stand-in for Realm: one process-wide database of the stored objects, per model class,
// shared by every Realm instance whatever its configuration. Writes need a write transaction.
package io.realm;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>();
    // Every object that has been stored, so a deleted one can be told from one never stored.
    private static final Set<RealmObject> MANAGED = Collections.newSetFromMap(new WeakHashMap<RealmObject, Boolean>());
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private boolean inTransaction;
    private boolean closed;
    private Map<Class<?>, List<RealmObject>> rollback;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        if (defaultConfiguration == null) {
            // When removeDefaultConfiguration has cleared the default, a new one is built here,
            // whereas Realm returns null from getDefaultConfiguration and getDefaultInstance then
            // throws IllegalStateException.
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
        return defaultConfiguration;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized void removeDefaultConfiguration() {
        defaultConfiguration = null;
    }

    public static Realm getDefaultInstance() {
        // Every call here and in getInstance makes a new instance with its own transaction and
        // closed state, whereas Realm gives a thread one reference-counted instance per
        // configuration.
        return new Realm(getDefaultConfiguration());
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public long getVersion() {
        return configuration.getSchemaVersion();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        WRITE_LOCK.lock();
        inTransaction = true;
        synchronized (TABLES) {
            rollback = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : TABLES.entrySet()) {
                rollback.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        endTransaction();
    }

    /**
     * Takes back the objects added and deleted since beginTransaction. Changed fields stay changed.
     */
    public void cancelTransaction() {
        checkInTransaction();
        synchronized (TABLES) {
            TABLES.clear();
            TABLES.putAll(rollback);
        }
        endTransaction();
    }

    private void endTransaction() {
        inTransaction = false;
        rollback = null;
        WRITE_LOCK.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    public void close() {
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        // A class with an id field is created here without a key, whereas Realm throws
        // RealmException and points to createObject(Class, Object).
        E object = newInstance(clazz);
        synchronized (TABLES) {
            store(object);
        }
        return object;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKey) {
        checkInTransaction();
        Field key = primaryKeyField(clazz);
        if (key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key.");
        }
        E object = newInstance(clazz);
        set(key, object, primaryKey);
        // A key that is already stored is not checked, so two objects can share it, whereas Realm
        // throws RealmPrimaryKeyConstraintException.
        synchronized (TABLES) {
            store(object);
        }
        return object;
    }

    /**
     * Stores the object and the objects it links to. An object whose id matches a stored one is
     * written over that one, and the stored object is returned.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        synchronized (TABLES) {
            // A class with no id field is stored as a new object, whereas Realm throws
            // IllegalArgumentException because it has no primary key to update by.
            return (E) copy(object, new IdentityHashMap<>(), true);
        }
    }

    /**
     * A detached copy of the object and the objects it links to. A null object copies to null.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        synchronized (TABLES) {
            // Objects that were never stored or were already deleted are copied too, whereas Realm
            // throws IllegalArgumentException for anything that is not a valid managed object.
            return (E) copy(object, new IdentityHashMap<>(), false);
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        synchronized (TABLES) {
            Map<Object, Object> done = new IdentityHashMap<>();
            for (E object : objects) {
                copies.add((E) copy(object, done, false));
            }
        }
        return copies;
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (TABLES) {
            TABLES.clear();
        }
    }

    /**
     * The data lives in memory and is the same for every configuration, so there is no file to
     * write: the copy it would hold is what the store already holds.
     */
    public void writeEncryptedCopyTo(File destination, byte[] key) {
        checkOpen();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    static void checkWriteThread() {
        if (!WRITE_LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // The methods below are called with the TABLES lock held.

    static List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = TABLES.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(clazz, table);
        }
        return table;
    }

    static boolean isStored(RealmObject object) {
        for (RealmObject stored : table(object.getClass())) {
            if (stored == object) {
                return true;
            }
        }
        return false;
    }

    static boolean isDeleted(RealmObject object) {
        return MANAGED.contains(object) && !isStored(object);
    }

    static void delete(RealmObject object) {
        if (!isStored(object)) {
            throw new IllegalStateException("Object not managed by Realm, or already deleted.");
        }
        List<RealmObject> table = table(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                table.remove(i);
                break;
            }
        }
    }

    private static void store(RealmObject object) {
        table(object.getClass()).add(object);
        MANAGED.add(object);
    }

    private static Object copy(Object value, Map<Object, Object> done, boolean toRealm) {
        if (!(value instanceof RealmObject) && !(value instanceof RealmList)) {
            return value;
        }
        if (done.containsKey(value)) {
            return done.get(value);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            done.put(value, list);
            for (Object item : (RealmList<?>) value) {
                list.add(copy(item, done, toRealm));
            }
            return list;
        }
        RealmObject object = (RealmObject) value;
        if (toRealm && isStored(object)) {
            return object;
        }
        RealmObject target = null;
        Field key = toRealm ? primaryKeyField(object.getClass()) : null;
        if (key != null) {
            for (RealmObject stored : table(object.getClass())) {
                if (Objects.equals(get(key, stored), get(key, object))) {
                    target = stored;
                    break;
                }
            }
        }
        if (target == null) {
            target = newInstance(object.getClass());
            if (toRealm) {
                store(target);
            }
        }
        done.put(object, target);
        for (Field field : fields(object.getClass())) {
            set(field, target, copy(get(field, object), done, toRealm));
        }
        return target;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    // The models keep their primary key in "id"; a model without one has no primary key.
    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals("id")) {
                return field;
            }
        }
        return null;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName() + ".");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
