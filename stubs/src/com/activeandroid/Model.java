// Stand-in for ActiveAndroid's com.activeandroid.Model (the library is not served by any
// registry): the base of a persisted class. Each @Column field of the subclass is a column of its
// table (see TableInfo), keyed by an "Id INTEGER PRIMARY KEY AUTOINCREMENT" column.
package com.activeandroid;

public abstract class Model {

    /**
     * The row id; null until the first save. Transient, so Gson and Java serialization leave it out.
     */
    transient Long mId;

    public Model() {
    }

    public Long getId() {
        return mId;
    }

    /**
     * Inserts the row on the first save, then updates it. Returns the row id.
     */
    public Long save() {
        TableInfo.of(getClass()).save(this);
        return mId;
    }

    /**
     * Deletes this model's row. The object keeps its field values.
     */
    public void delete() {
        TableInfo info = TableInfo.of(getClass());
        ActiveAndroid.getDatabase().delete(info.getTableName(), "Id=?", new String[] { String.valueOf(mId) });
    }
}
