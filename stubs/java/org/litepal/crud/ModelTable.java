/* Part of the LitePal stand-in (not served): maps a model class to its SQLite table. Internal. */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ModelTable {
    private static final Map<Class<?>, ModelTable> TABLES = new HashMap<>();

    private final String table;
    private final List<Field> fields = new ArrayList<>();

    private ModelTable(Class<?> modelClass) {
        table = quote(modelClass.getSimpleName().toLowerCase());
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || sqlType(f.getType()) == null || f.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
    }

    /** Called when LitePal switches to another database: tables are checked again there. */
    public static synchronized void forgetTables() {
        TABLES.clear();
    }

    /** The table of a model class, created (or given its missing columns) on first use. */
    public static synchronized ModelTable of(Class<?> modelClass) {
        ModelTable t = TABLES.get(modelClass);
        if (t == null) {
            t = new ModelTable(modelClass);
            t.create(LitePal.getDatabase());
            TABLES.put(modelClass, t);
        }
        return t;
    }

    /**
     * LitePal builds tables from the mapping in litepal.xml and changes them when the version
     * rises; here a table and its missing columns are added on a class's first use.
     */
    private void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            sql.append(", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex).toLowerCase());
            }
        } finally {
            c.close();
        }
        for (Field f : fields) {
            if (!existing.contains(f.getName().toLowerCase())) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(f.getName()) + ' ' + sqlType(f.getType()));
            }
        }
    }

    public <T> List<T> find(Class<T> modelClass, String where, String[] args, String order, String limit) {
        Cursor c = LitePal.getDatabase().query(table, null, where, args, null, null, order, limit);
        List<T> result = new ArrayList<>();
        try {
            // LitePal can also build models whose constructors all take arguments; this stub needs
            // a no-arg constructor and otherwise throws IllegalStateException.
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            int idIndex = c.getColumnIndexOrThrow("id");
            while (c.moveToNext()) {
                T model = constructor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(model, read(c, i, f.getType()));
                    }
                }
                ((LitePalSupport) model).baseObjId = c.getLong(idIndex);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName() + " (it needs a no-arg constructor)", e);
        } finally {
            c.close();
        }
        return result;
    }

    public int delete(String where, String[] args) {
        return LitePal.getDatabase().delete(table, where, args);
    }

    long insert(LitePalSupport model) {
        return LitePal.getDatabase().insert(table, "id", values(model, false));
    }

    /** skipDefaults: leave out fields holding their Java default (null, 0, false), as update(id) does. */
    int update(LitePalSupport model, long id, boolean skipDefaults) {
        ContentValues values = values(model, skipDefaults);
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(table, values, "id = ?", new String[]{String.valueOf(id)});
    }

    int deleteRow(long id) {
        return delete("id = ?", new String[]{String.valueOf(id)});
    }

    private ContentValues values(Object model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields) {
                Object v = f.get(model);
                String key = quote(f.getName());
                if (v == null) {
                    if (!skipDefaults) {
                        values.putNull(key);
                    }
                } else if (skipDefaults && f.getType().isPrimitive() && isZero(v)) {
                    continue;
                } else if (v instanceof Boolean) {
                    values.put(key, (Boolean) v ? 1 : 0);
                } else if (v instanceof String) {
                    values.put(key, (String) v);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(key, ((Number) v).doubleValue());
                } else {
                    values.put(key, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static boolean isZero(Object v) {
        if (v instanceof Boolean) {
            return !(Boolean) v;
        }
        return ((Number) v).doubleValue() == 0;
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == String.class) {
            return c.getString(i);
        } else if (type == int.class || type == Integer.class) {
            return c.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return c.getLong(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (type == float.class || type == Float.class) {
            return c.getFloat(i);
        } else {
            return c.getDouble(i);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // LitePal also stores java.util.Date and some other types; here a field of any type not
        // listed gets no column and is never saved or loaded.
        return null;
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }
}
