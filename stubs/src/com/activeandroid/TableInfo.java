// Part of the ActiveAndroid stand-in (com.activeandroid; the library is not served by any
// registry): maps one Model class to its table. The table is named by @Table(name), else by the
// class's simple name. Column types: String as TEXT; Date as its epoch millis; Boolean/boolean as
// 0/1; Integer/int and Long/long as INTEGER; Double/double and Float/float as REAL; a Model field
// as the referenced row's id, loaded back by that id when read.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableInfo {

    private static final Map<Class<?>, TableInfo> infos = new HashMap<Class<?>, TableInfo>();

    private final Class<? extends Model> type;
    private final String tableName;
    private final Map<String, Field> columns = new LinkedHashMap<String, Field>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    columns.put(column.name(), field);
                }
            }
        }
    }

    /**
     * The mapping of that class; makes its table in the open database if not done yet.
     */
    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = infos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            infos.put(type, info);
        }
        // Each class's table is made lazily on its first use here, whereas ActiveAndroid creates
        // every model table when its database helper first creates the database.
        if (!ActiveAndroid.createdTables.contains(info.tableName)) {
            info.createTable(ActiveAndroid.getDatabase());
            ActiveAndroid.createdTables.add(info.tableName);
        }
        return info;
    }

    public String getTableName() {
        return tableName;
    }

    private void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            Class<?> t = entry.getValue().getType();
            Column column = entry.getValue().getAnnotation(Column.class);
            sql.append(", ").append(entry.getKey())
                    .append(t == String.class ? " TEXT" : isReal(t) ? " REAL" : " INTEGER");
            if (column.unique())
                sql.append(" UNIQUE");
            if (column.notNull())
                sql.append(" NOT NULL");
        }
        db.execSQL(sql.append(")").toString());
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            if (entry.getValue().getAnnotation(Column.class).index())
                db.execSQL("CREATE INDEX IF NOT EXISTS index_" + tableName + "_" + entry.getKey()
                        + " ON " + tableName + " (" + entry.getKey() + ")");
        }
    }

    private static boolean isReal(Class<?> t) {
        return t == Double.class || t == double.class || t == Float.class || t == float.class;
    }

    /**
     * The value a field or a query argument is stored as.
     */
    public static Object toSql(Object value) {
        if (value instanceof Date)
            return ((Date) value).getTime();
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        if (value instanceof Model)
            return ((Model) value).getId();
        return value;
    }

    void save(Model model) {
        StringBuilder names = new StringBuilder(), marks = new StringBuilder(), sets = new StringBuilder();
        for (String column : columns.keySet()) {
            String separator = names.length() == 0 ? "" : ", ";
            names.append(separator).append(column);
            marks.append(separator).append('?');
            sets.append(separator).append(column).append(" = ?");
        }
        String sql = model.mId == null
                ? "INSERT INTO " + tableName + " (" + names + ") VALUES (" + marks + ")"
                : "UPDATE " + tableName + " SET " + sets + " WHERE Id = ?";
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql);
        try {
            int index = 1;
            for (Field field : columns.values())
                DatabaseUtils.bindObjectToProgram(statement, index++, toSql(field.get(model)));
            if (model.mId == null) {
                model.mId = statement.executeInsert();
            } else {
                statement.bindLong(index, model.mId);
                statement.executeUpdateDelete();
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            statement.close();
        }
    }

    /**
     * Builds a model from the cursor's current row. Null columns leave the field at its default.
     */
    public Model load(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                int i = cursor.getColumnIndex(entry.getKey());
                if (i < 0 || cursor.isNull(i))
                    continue;
                Field field = entry.getValue();
                Class<?> t = field.getType();
                Object value;
                // This stub has no entity cache, so a Model-typed column runs its own Select for
                // the referenced row, and any type not listed below is taken as a Model;
                // ActiveAndroid looks in its cache first and also handles types backed by its type
                // serializers.
                if (t == String.class)
                    value = cursor.getString(i);
                else if (t == Date.class)
                    value = new Date(cursor.getLong(i));
                else if (t == Boolean.class || t == boolean.class)
                    value = cursor.getLong(i) != 0;
                else if (t == Integer.class || t == int.class)
                    value = cursor.getInt(i);
                else if (t == Long.class || t == long.class)
                    value = cursor.getLong(i);
                else if (t == Double.class || t == double.class)
                    value = cursor.getDouble(i);
                else if (t == Float.class || t == float.class)
                    value = cursor.getFloat(i);
                else
                    value = new Select().from(t.asSubclass(Model.class)).where("Id = ?", cursor.getLong(i)).executeSingle();
                field.set(model, value);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
