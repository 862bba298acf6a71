// Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid (the library is not served by any
// registry): opens the app's SQLite database and runs transactions on it. Tables are made on first
// use by TableInfo, so no manifest meta-data is needed.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    static final String DATABASE_NAME = "Application.db";

    private static SQLiteDatabase database;

    /**
     * Tables already made in the open database.
     */
    static final Set<String> createdTables = new HashSet<String>();

    private ActiveAndroid() {
    }

    /**
     * Opens (or creates) the database in the app's private storage, closing one opened before.
     */
    public static synchronized void initialize(Context context) {
        dispose();
        database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized void dispose() {
        if (database != null)
            database.close();
        database = null;
        createdTables.clear();
    }

    /**
     * Null until initialize is called.
     */
    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void beginTransaction() {
        database.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * Commits if setTransactionSuccessful was called since beginTransaction, else rolls back.
     */
    public static void endTransaction() {
        database.endTransaction();
    }
}
