// Stand-in for ActiveAndroid's com.activeandroid.query.Select (the library is not served by any
// registry): builds "SELECT * FROM <table> [WHERE] [GROUP BY] [ORDER BY] [LIMIT]" for one Model
// class and turns the rows into models. where() arguments are bound as SQL parameters.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Select {

    private Class<? extends Model> type;
    private String where;
    private String[] arguments = new String[0];
    private String groupBy;
    private String orderBy;
    private Integer limit;

    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    /**
     * Each "?" in the clause takes the next argument, stored as its column would store it (a
     * Boolean as 0/1, a Date as millis, a Model as its id).
     */
    public Select where(String clause, Object... args) {
        where = clause;
        arguments = new String[args.length];
        for (int i = 0; i < args.length; i++)
            arguments[i] = String.valueOf(TableInfo.toSql(args[i]));
        return this;
    }

    public Select groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public Select orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public Select limit(int limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(type);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(info.getTableName());
        if (where != null)
            sql.append(" WHERE ").append(where);
        if (groupBy != null)
            sql.append(" GROUP BY ").append(groupBy);
        if (orderBy != null)
            sql.append(" ORDER BY ").append(orderBy);
        if (limit != null)
            sql.append(" LIMIT ").append(limit);
        List<T> models = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql.toString(), arguments);
        try {
            while (cursor.moveToNext())
                models.add((T) info.load(cursor));
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * The first row, or null when there is none.
     */
    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}
