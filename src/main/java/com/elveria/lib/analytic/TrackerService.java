/*
 * Records analytics events in SQLite and uploads them in batches. IntentService runs
 * onHandleIntent for one intent at a time on a worker thread, and the "a" extra picks one step:
 * start inserts an open row, end or end_all fill in a duration, set inserts an already-finished
 * marker, and send uploads. The steps that finish rows then call checkUpload. It sends every
 * finished row once 100 rows are stored, or once 30 minutes have passed since the last successful
 * send, and deletes those rows only when the reply has is_success true.
 */
package com.elveria.lib.analytic;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.elveria.lib.api.ApiClient;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.util.SharedPrefs;
import com.elveria.lib.util.CommonUtils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class TrackerService extends IntentService {
    AnalyticDbHelper dbHelper;

    public TrackerService() {
        super("TrackerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without an "a" extra are ignored.
        String action = intent.getStringExtra("a");
        if (action == null) return;
        double start = intent.getDoubleExtra("start", 0);
        String type = intent.getStringExtra("cat");
        String storyId = intent.getStringExtra("story_id");

        // dbHelper is reassigned on every intent, but getInstance returns the same singleton, so
        // all methods below work on one database.
        dbHelper = AnalyticDbHelper.getInstance(getApplicationContext());

        if (action.equalsIgnoreCase("start")) {
            startEntry(type, storyId, start);
        } else if (action.equalsIgnoreCase("end")) {
            endEntry(type, storyId, start);
        } else if (action.equalsIgnoreCase("set")) {
            insertMarker(type, storyId);
        } else if (action.equalsIgnoreCase("send")) {
            sendEntries();
        } else if (action.equalsIgnoreCase("end_all")) {
            closeOpenEntries();
        }
    }

    private void closeOpenEntries() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query("tbl_analytic",
                new String[]{"cat", "story_id", "start", "duration"},
                "duration IS NULL OR duration=''", null, null, null, null, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex("cat"));
                String storyId = cursor.getString(cursor.getColumnIndex("story_id"));
                double start = cursor.getDouble(cursor.getColumnIndex("start"));
                // The current time is read for each open row, and every row gets its own elapsed
                // time from its stored start.
                double now = CommonUtils.toUnixSeconds(Calendar.getInstance().getTime());
                double duration = now - start;

                ContentValues cv = new ContentValues();
                cv.put("duration", duration);

                // Rows are matched on the start value read back, compared as a REAL.
                db.update("tbl_analytic", cv, "story_id=? AND cat=? AND start=CAST(? AS REAL)",
                        new String[]{storyId, type, String.valueOf(start)});
            }
        }

        cursor.close();
        db.close();
        checkUpload();
    }

    private void insertMarker(String type, String storyId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("story_id", storyId);
        cv.put("cat", type);
        // A start and duration of 1.0 make the row finished (duration>0), so closeOpenEntries
        // skips it and buildPayload sends it.
        cv.put("start", 1.0);
        cv.put("duration", 1.0);
        db.insertOrThrow("tbl_analytic", null, cv);
        db.close();
        checkUpload();
    }

    private void startEntry(String type, String storyId, double start) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only one row with this category and story is read (limit "1", no order), so the check
        // below compares against whichever matching row SQLite returns first.
        Cursor cursor = db.query("tbl_analytic", new String[]{"start"},
                "cat=? AND story_id=?", new String[]{type, storyId},
                null, null, null, "1");
        if (cursor.getCount() > 0) {
            do {
                if( !cursor.moveToNext()) {
                    break;
                }
                // Example: a stored start of 1000 drops a new start of 1005 (1005 < 1010), but
                // lets 1010 through as a second row.
                double lastStart = cursor.getDouble(cursor.getColumnIndex("start"));

                // ignore a restart within 10 secs of an existing entry
                if (start < lastStart + 10) {
                    cursor.close();
                    db.close();
                    return;
                }
            } while (true);
        }
        cursor.close();

        ContentValues cv = new ContentValues();
        cv.put("story_id", storyId);
        cv.put("cat", type);
        cv.put("start", start);
        // Leaving duration NULL is what marks the row open for closeOpenEntries and keeps it out
        // of uploads.
        db.insertOrThrow("tbl_analytic", null, cv);

        db.close();
    }

    private void endEntry(String type, String storyId, double start) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        double now = CommonUtils.toUnixSeconds(Calendar.getInstance().getTime());
        double duration = now - start;

        ContentValues cv = new ContentValues();
        cv.put("duration", duration);
        // Matches on the exact start value. String.valueOf writes enough digits to read back the
        // same double (1700000000.5 becomes "1.7000000005E9"), and the CAST turns that text back
        // into a REAL. If no row matches, nothing changes.
        db.update("tbl_analytic", cv, "story_id=? AND cat=? AND start=CAST(? AS REAL)",
                new String[]{storyId, type, String.valueOf(start)});

        db.close();
        checkUpload();
    }

    private void checkUpload() {
        long entries = countEntries();
        // The count includes open rows, so 100 stored rows trigger an upload even if few of them
        // are finished.
        if (entries >= 100) {
            sendEntries();
        } else {
            long lastSend = getLastSendTime();
            long since = System.currentTimeMillis() - getLastSendTime();
            // 30*60*1000 is 1,800,000 ms, thirty minutes. lastSend stays 0 until the first
            // successful send, so until then only the 100-row rule uploads.
            if (lastSend > 0 && since >= 30 * 60 * 1000) {
                sendEntries();
            }
        }
    }

    private long countEntries() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement("SELECT COUNT(*) FROM tbl_analytic");
        long count = statement.simpleQueryForLong();

        statement.close();
        db.close();

        return count;
    }

    private void clearEntries() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Deletes the same set buildPayload selected (duration>0). Intents are handled one at a
        // time, so no row can finish in between.
        db.delete("tbl_analytic", "duration>0", null);
        db.close();
    }

    /**
     * Returns null when no row is finished, which makes sendEntries skip the request.
     */
    private String buildPayload() {
        String output = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query("tbl_analytic",
                new String[]{"cat", "story_id", "start", "duration"},
                "duration>0", null, null, null, null, null);
        if (cursor.getCount() > 0) {
            StringBuilder builder = new StringBuilder();
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex("cat"));
                String storyId = cursor.getString(cursor.getColumnIndex("story_id"));
                double start = cursor.getDouble(cursor.getColumnIndex("start"));
                double duration = cursor.getDouble(cursor.getColumnIndex("duration"));

                // Each row becomes one line of four space-separated fields, such as "cover 42
                // 1.7000000005E9 12.0". A null cat or story_id is written as "null".
                builder.append(type).append(" ");
                builder.append(storyId).append(" ");
                builder.append(start).append(" ");
                builder.append(duration).append("\n");
            }

            output = builder.toString();
        }

        cursor.close();
        db.close();

        return output;
    }

    private void sendEntries() {
        String appId = AppInfo.getId();
        String payload = buildPayload();
        String devId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null);

        // All three must be present, because Retrofit rejects a field map that holds a null value.
        if (appId != null && payload != null && devId != null) {
            Map<String,String> params = new HashMap<>();
            params.put("a", "save");
            params.put("dev_id", devId);
            params.put("lines", payload);

            try {
                Call<JsonObject> call = ApiClient.createAlternateService()
                        .postAnalytics(appId, params);
                Response<JsonObject> response = call.execute();
                if (response.isSuccessful()) {
                    JsonObject result = response.body();
                    // Deletes the finished rows that were in the payload; open entries are kept.
                    // A response without "is_success" is treated as not successful.
                    if (result != null && result.has("is_success")
                            && result.get("is_success").getAsBoolean()) {
                        clearEntries();
                        saveLastSend();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveLastSend() {
        SharedPreferences pref = SharedPrefs.getPreferences();
        SharedPreferences.Editor editor = pref.edit();

        editor.putLong("last_send", System.currentTimeMillis());
        editor.apply();
    }

    private long getLastSendTime() {
        SharedPreferences pref = SharedPrefs.getPreferences();

        return pref.getLong("last_send", 0);
    }
}
