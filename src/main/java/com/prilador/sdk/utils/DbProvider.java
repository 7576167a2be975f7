/*
 * Opens the SDK's SQLite database through one lazily created, process-wide helper. Its query,
 * insert and update wrappers fetch a readable or writable database on each call.
 */
package com.prilador.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: table_records holds the APK downloads (see Record and DatabaseUtils). One
 * provider per process, over the application context.
 */
public class DbProvider extends SQLiteOpenHelper {
    private static final String DB_NAME = "uniplay_records.db";
    private static final int DB_VERSION = 1;
    /**
     * Created on the first getDBProvider call and kept for the life of the process; because it
     * holds only the application context, no activity is kept alive by it.
     */
    private static DbProvider instance;

    private DbProvider(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads making the first call at the same time still get the same
     * helper.
     */
    public static synchronized DbProvider getDBProvider(Context context) {
        if (instance == null) {
            instance = new DbProvider(context);
        }
        return instance;
    }

    /**
     * SQLiteOpenHelper runs this only when the database file does not exist yet. In the table,
     * column md5 holds Record's apkmd5 and deltimes holds its delTimes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE table_records (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, pkgName TEXT,"
                + " filePath TEXT, cname TEXT, iaction TEXT, md5 TEXT, downsucc TEXT, installsucc TEXT,"
                + " appactive TEXT, sin INTEGER DEFAULT 0, rpt INTEGER DEFAULT 0, dayOfYear INTEGER DEFAULT 0,"
                + " deltimes INTEGER DEFAULT 0, appname TEXT, appicon TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Passes null for groupBy and having. The caller owns the returned Cursor and must close it.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }
}
