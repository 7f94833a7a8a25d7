/*
 * Provides one SQLite helper over the billions_misc.db file, which owns the tbl_billing table,
 * plus an upsert helper that matches rows on every supplied column.
 */
package com.elveria.lib.misc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MiscDatabase extends SQLiteOpenHelper {
    private static MiscDatabase instance = null;

    /**
     * Keeps the application context so the shared instance does not hold on to an activity.
     */
    public static MiscDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new MiscDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private MiscDatabase(Context context) {
        super(context, "billions_misc.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_billing (_id INTEGER PRIMARY KEY," +
                "sub_id TEXT," +
                "product_id TEXT," +
                "product_token TEXT" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops tbl_billing and recreates it, discarding the stored tokens.
        db.execSQL("DROP TABLE IF EXISTS tbl_billing");
        onCreate(db);
    }

    /**
     * Updates the first row whose columns all equal the given values, and otherwise inserts a new
     * row. Example: sub_id=s1, product_id=p, product_token=t gives the WHERE clause "sub_id=? AND
     * product_id=? AND product_token=?", with key order following keySet. Values must not be
     * empty: with none, substring(0, -1) throws. Returns the matched _id, or the id of the new row
     * from insert, which is -1 on insert failure.
     */
    public long upsert(String table, ContentValues values) {
        List<String> args = new ArrayList<>();
        String clause = "";
        Set<String> keys = values.keySet();
        for (String key : keys) {
            clause += key + "=? AND ";
            args.add(values.getAsString(key));
        }
        String query = clause.substring(0, clause.lastIndexOf(" AND"));
        Cursor cursor = getReadableDatabase().query(table, null, query, args.toArray(new String[]{}), null, null, null, null);
        long id = 0;
        boolean isUpdate = cursor.moveToNext();

        if (isUpdate) {
            id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            getWritableDatabase().update(table, values, "_id=?", new String[]{String.valueOf(id)});
        } else {
            id = getWritableDatabase().insert(table, null, values);
        }
        cursor.close();
        Log.d("MiscDB", values.toString() + (isUpdate ? " updated" : " added") + " on row id: " + id);
        return id;
    }

}
