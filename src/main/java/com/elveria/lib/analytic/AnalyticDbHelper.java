/*
 * Lazily creates one process-wide SQLite helper for the analytics database. Its single table holds
 * one row per tracked event: category, story id, a start value and an optional duration that
 * TrackerService fills in when the event ends.
 */
package com.elveria.lib.analytic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AnalyticDbHelper extends SQLiteOpenHelper {
    static private AnalyticDbHelper instance = null;

    static public AnalyticDbHelper getInstance(Context context) {
        if (instance == null) {
            // Holding the application context, not the caller's, keeps this long-lived singleton
            // from retaining an activity.
            instance = new AnalyticDbHelper(context.getApplicationContext());
        }

        return instance;
    }

    private AnalyticDbHelper(Context context) {
        super(context, "billions_analytic.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE tbl_analytic (");
        builder.append("_id INTEGER PRIMARY KEY,");
        builder.append("cat TEXT,");
        builder.append("story_id TEXT,");
        builder.append("start REAL,");
        builder.append("duration INTEGER");
        builder.append(")");

        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops every stored row, including rows not yet uploaded.
        db.execSQL("DROP TABLE IF EXISTS tbl_analytic");
        onCreate(db);
    }
}
