// Stand-in for xUtils 2 (com.lidroid.xutils) written for this project: minimal reflection-based SQLite ORM.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class DbUtils {
    private static final Map<Context, DbUtils> CACHE = new WeakHashMap<Context, DbUtils>();
    /**
     * Fields of any other type are silently skipped and get no column, whereas xUtils also maps
     * float, double, short, byte, char and byte[] fields.
     */
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
            long.class, Long.class, boolean.class, Boolean.class, Date.class);
    private final SQLiteDatabase db;
    private final Map<Class<?>, List<Field>> tables = new HashMap<Class<?>, List<Field>>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DbUtils u = CACHE.get(app);
        if (u == null || !u.db.isOpen()) {
            CACHE.put(app, u = new DbUtils(app.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null)));
        }
        return u;
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        if (idValue == null) return null;
        List<T> list = query(entityType, q(idField(entityType).getName()) + " = ?", new Object[]{idValue}, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = find(selector, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return find(selector, 0);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        List<Field> fields = table(entity.getClass());
        StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
        for (Field f : fields) {
            cols.append(cols.length() > 0 ? "," : "").append(q(f.getName()));
            marks.append(marks.length() > 0 ? ",?" : "?");
        }
        exec("INSERT OR REPLACE INTO " + q(tableName(entity.getClass())) + " (" + cols + ") VALUES (" + marks + ")",
                entity, fields);
    }

    public void update(Object entity) throws DbException {
        List<Field> fields = new ArrayList<Field>(table(entity.getClass()));
        StringBuilder set = new StringBuilder();
        for (Field f : fields) set.append(set.length() > 0 ? "," : "").append(q(f.getName())).append("=?");
        Field id = idField(entity.getClass());
        fields.add(id);
        exec("UPDATE " + q(tableName(entity.getClass())) + " SET " + set + " WHERE " + q(id.getName()) + "=?",
                entity, fields);
    }

    private void exec(String sql, Object entity, List<Field> fields) throws DbException {
        try {
            Object[] args = new Object[fields.size()];
            for (int i = 0; i < args.length; i++) args[i] = toDb(fields.get(i).get(entity));
            db.execSQL(sql, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> find(Selector s, int limit) throws DbException {
        return (List<T>) query(s.getEntityType(), s.getWhere(), s.getArgs().toArray(), limit);
    }

    private <T> List<T> query(Class<T> type, String where, Object[] values, int limit) throws DbException {
        List<Field> fields = table(type);
        String[] args = new String[values.length];
        for (int i = 0; i < args.length; i++) args[i] = String.valueOf(toDb(values[i]));
        List<T> result = new ArrayList<T>();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM " + q(tableName(type)) + (where.length() > 0 ? " WHERE " + where : "")
                    + (limit > 0 ? " LIMIT " + limit : ""), args);
            while (c.moveToNext()) {
                T entity = type.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    Class<?> t = f.getType();
                    if (i < 0 || c.isNull(i)) {
                        if (!t.isPrimitive()) f.set(entity, null);
                    } else if (t == String.class) {
                        f.set(entity, c.getString(i));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(entity, c.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        f.set(entity, c.getLong(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(entity, c.getInt(i) != 0);
                    } else {
                        f.set(entity, new Date(c.getLong(i)));
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) c.close();
        }
        return result;
    }

    private synchronized List<Field> table(Class<?> type) throws DbException {
        List<Field> fields = tables.get(type);
        if (fields != null) return fields;
        fields = new ArrayList<Field>();
        StringBuilder sql = new StringBuilder();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || !TYPES.contains(f.getType())) continue;
                f.setAccessible(true);
                fields.add(f);
                // The @Id column gets a plain PRIMARY KEY with no AUTOINCREMENT, and no generated
                // id is written back after saving, unlike xUtils, which does both for an int or
                // long id.
                sql.append(sql.length() > 0 ? ", " : "").append(q(f.getName()))
                        .append(f.getType() == String.class ? " TEXT" : " INTEGER")
                        .append(f.isAnnotationPresent(Id.class) ? " PRIMARY KEY" : "");
            }
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + q(tableName(type)) + " (" + sql + ")");
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        tables.put(type, fields);
        return fields;
    }

    private Field idField(Class<?> type) throws DbException {
        for (Field f : table(type)) if (f.isAnnotationPresent(Id.class)) return f;
        // Only an @Id annotation marks the key here, whereas xUtils falls back to a field named id
        // or _id before failing.
        throw new DbException("No @Id field in " + type.getName());
    }

    private static Object toDb(Object v) {
        if (v instanceof Boolean) return ((Boolean) v) ? 1L : 0L;
        return v instanceof Date ? (Object) ((Date) v).getTime() : v;
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static String q(String name) {
        return '"' + name + '"';
    }
}
