// Part of the LitePal stand-in (replaces LitePal's internals; the library is not served by any
// registry). Maps LitePalSupport subclasses to SQLite tables through SQLiteOpenHelper:
// table = the class's simple name; columns = its non-static, non-transient fields of simple types
// (String, char, numbers, boolean, java.util.Date as epoch millis, byte[]), named as the fields
// (SQLite names are case-insensitive, so "UserName=?" matches a field userName); plus the row id
// column "id" (a numeric field named id, if any, mirrors it; a field id of another type is not stored). Tables are created, and missing columns added,
// on first use. The database file is the <dbname value="..."/> of assets/litepal.xml if present,
// otherwise "litepal.db". Used by org.litepal.LitePal and FluentQuery; not meant for app code.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one static SQLiteOpenHelper and a static set of tables already checked, and both are
 * dropped and rebuilt whenever the running application changes. save, delete, deleteAll and find
 * each go through db() and then ensureTable before they touch a table, and all four are
 * synchronized on the class, so one thread at a time uses that shared state. LitePal itself needs
 * LitePal.initialize or its own Application class, and it builds its tables from the mapping list
 * and version in litepal.xml. This stub finds the application by itself and ignores both of those.
 */
public final class LitePalStore {

    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static final Set<String> READY_TABLES = new HashSet<String>();

    private LitePalStore() {
    }

    // ---- database ----

    private static void close() {
        if (helper != null) {
            try {
                helper.close();
            } catch (RuntimeException ignored) {
                // closing a database of a finished application
            }
        }
        helper = null;
        READY_TABLES.clear();
    }

    /** The running application (a new one after another has finished). */
    private static Context currentApplication() {
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Object app = at.getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Finds the application by reflection on android.app.ActivityThread.currentApplication. When
     * it differs from the last one, the old helper is closed and READY_TABLES is emptied, so the
     * new application opens its own database and checks its tables again. With no application ever
     * found, every operation throws IllegalStateException.
     */
    private static SQLiteDatabase db() {
        Context current = currentApplication();
        if (current != null && current != appContext) {
            close();
            appContext = current;
        }
        if (appContext == null) {
            throw new IllegalStateException("no running application");
        }
        if (helper == null) {
            // The version is fixed at 1 and onUpgrade does nothing, unlike LitePal, where the
            // version in litepal.xml drives upgrades. Here the schema changes only through
            // ensureTable adding columns.
            helper = new SQLiteOpenHelper(appContext, databaseName(appContext), null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // tables are created on first use of each model class
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static String databaseName(Context context) {
        String name = "litepal";
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                Matcher m = Pattern.compile("<dbname\\s+value\\s*=\\s*\"([^\"]+)\"").matcher(out.toString("UTF-8"));
                if (m.find() && m.group(1).trim().length() > 0) {
                    name = m.group(1).trim();
                }
            } finally {
                in.close();
            }
        } catch (Exception ignored) {
            // no litepal.xml: default name
        }
        return name.toLowerCase(Locale.ROOT).endsWith(".db") ? name : name + ".db";
    }

    // ---- mapping ----

    static String table(Class<?> c) {
        return c.getSimpleName();
    }

    private static String q(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static boolean isIdField(Field f) {
        Class<?> t = f.getType();
        return f.getName().equalsIgnoreCase("id")
                && (t == long.class || t == Long.class || t == int.class || t == Integer.class);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    /** The mapped fields of a model class (the id field excluded), superclass fields first. */
    private static List<Field> columns(Class<?> c) {
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            chain.add(0, k);
        }
        List<Field> out = new ArrayList<Field>();
        Set<String> seen = new HashSet<String>();
        for (Class<?> k : chain) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.getName().equalsIgnoreCase("id") || sqlType(f.getType()) == null) {
                    continue;
                }
                if (seen.add(f.getName().toLowerCase(Locale.ROOT))) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }

    private static Field idField(Class<?> c) {
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && isIdField(f)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static void ensureTable(SQLiteDatabase db, Class<?> c) {
        String name = table(c);
        if (READY_TABLES.contains(name)) {
            return;
        }
        List<Field> cols = columns(c);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(name))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : cols) {
            sql.append(", ").append(q(f.getName())).append(' ').append(sqlType(f.getType()));
        }
        sql.append(")");
        db.execSQL(sql.toString());
        Set<String> existing = new HashSet<String>();
        Cursor cur = db.rawQuery("PRAGMA table_info(" + q(name) + ")", null);
        try {
            int idx = cur.getColumnIndex("name");
            while (cur.moveToNext()) {
                existing.add(cur.getString(idx).toLowerCase(Locale.ROOT));
            }
        } finally {
            cur.close();
        }
        for (Field f : cols) {
            if (!existing.contains(f.getName().toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + q(name) + " ADD COLUMN " + q(f.getName()) + " " + sqlType(f.getType()));
            }
        }
        READY_TABLES.add(name);
    }

    private static ContentValues values(Object o) {
        ContentValues cv = new ContentValues();
        for (Field f : columns(o.getClass())) {
            Object v;
            try {
                v = f.get(o);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String k = q(f.getName());
            if (v == null) {
                cv.putNull(k);
            } else if (v instanceof String) {
                cv.put(k, (String) v);
            } else if (v instanceof Character) {
                cv.put(k, String.valueOf(v));
            } else if (v instanceof Boolean) {
                cv.put(k, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Date) {
                cv.put(k, ((Date) v).getTime());
            } else if (v instanceof Float || v instanceof Double) {
                cv.put(k, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                cv.put(k, ((Number) v).longValue());
            } else if (v instanceof byte[]) {
                cv.put(k, (byte[]) v);
            }
        }
        return cv;
    }

    private static void setId(Object o, long id) {
        if (o instanceof LitePalSupport) {
            ((LitePalSupport) o).baseObjId = id;
        }
        Field f = idField(o.getClass());
        if (f != null) {
            try {
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) {
                    f.set(o, (int) id);
                } else {
                    f.set(o, id);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void read(Cursor cur, Map<String, Integer> index, Field f, Object o) throws IllegalAccessException {
        Integer i = index.get(f.getName().toLowerCase(Locale.ROOT));
        if (i == null) {
            return;
        }
        Class<?> t = f.getType();
        if (cur.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(o, null);
            }
            return;
        }
        if (t == String.class) {
            f.set(o, cur.getString(i));
        } else if (t == char.class || t == Character.class) {
            String s = cur.getString(i);
            if (s != null && s.length() > 0) {
                f.set(o, s.charAt(0));
            }
        } else if (t == int.class || t == Integer.class) {
            f.set(o, cur.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(o, cur.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(o, cur.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(o, (byte) cur.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(o, cur.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(o, cur.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(o, cur.getDouble(i));
        } else if (t == Date.class) {
            f.set(o, new Date(cur.getLong(i)));
        } else if (t == byte[].class) {
            f.set(o, cur.getBlob(i));
        }
    }

    // ---- operations ----

    static synchronized boolean save(LitePalSupport o) {
        SQLiteDatabase db = db();
        ensureTable(db, o.getClass());
        ContentValues cv = values(o);
        if (o.baseObjId > 0) {
            int n = db.update(q(table(o.getClass())), cv, "id = ?", new String[]{String.valueOf(o.baseObjId)});
            if (n > 0) {
                return true;
            }
        }
        long id = db.insert(q(table(o.getClass())), null, cv);
        if (id == -1) {
            return false;
        }
        setId(o, id);
        return true;
    }

    static synchronized int delete(LitePalSupport o) {
        if (o.baseObjId <= 0) {
            return 0;
        }
        SQLiteDatabase db = db();
        ensureTable(db, o.getClass());
        int n = db.delete(q(table(o.getClass())), "id = ?", new String[]{String.valueOf(o.baseObjId)});
        setId(o, 0);
        return n;
    }

    /** Deletes the rows of the class's table matching the where clause (null: all rows). */
    public static synchronized int deleteAll(Class<?> c, String where, String[] args) {
        SQLiteDatabase db = db();
        ensureTable(db, c);
        return db.delete(q(table(c)), empty(where) ? null : where, args);
    }

    /**
     * Rows of the class's table matching the where clause (null: all), in the given order (null:
     * insertion order); rows equal in that order keep insertion order. Each comes back as a new
     * object of the class (which needs a no-argument constructor), marked as saved.
     */
    public static synchronized <T> List<T> find(Class<T> c, String where, String[] args, String orderBy) {
        SQLiteDatabase db = db();
        ensureTable(db, c);
        String order = empty(orderBy) ? "id ASC" : orderBy + ", id ASC";
        List<T> out = new ArrayList<T>();
        Cursor cur = db.query(q(table(c)), null, empty(where) ? null : where, args, null, null, order);
        try {
            Map<String, Integer> index = new HashMap<String, Integer>();
            String[] names = cur.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                index.put(names[i].toLowerCase(Locale.ROOT), i);
            }
            List<Field> cols = columns(c);
            Constructor<T> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            int idIndex = index.get("id");
            while (cur.moveToNext()) {
                T o = ctor.newInstance();
                for (Field f : cols) {
                    read(cur, index, f, o);
                }
                setId(o, cur.getLong(idIndex));
                out.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + c.getName() + " from its table", e);
        } finally {
            cur.close();
        }
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
