/*
 * Stores and reads purchase tokens per subscriber in the tbl_billing table of MiscDatabase,
 * through one shared instance. saveToken tags a token with the id of the Subscriber stored in
 * SharedPrefs, and loadTokens returns every row for a given subscriber id.
 */
package com.elveria.lib.misc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elveria.lib.misc.BillingTables.BillingToken;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.util.SharedPrefs;

import java.util.ArrayList;

public class BillingStore {
    private static BillingStore instance;
    private MiscDatabase database;
    private Context context;

    public static BillingStore getInstance(Context context) {
        if (instance == null) {
            instance = new BillingStore(context);
        }
        return instance;
    }

    private BillingStore(Context context) {
        database = MiscDatabase.getInstance(context);
        this.context = context;
    }

    /**
     * Returns -1 when no Subscriber is stored, otherwise the upsert's row id. Because all three
     * columns form the match, saving the same token twice reuses its row, while a new token for
     * the same product adds a row.
     */
    public long saveToken(String productId, String productToken) {
        long rowId = -1;
        Subscriber sub = SharedPrefs.getInstance().getObject(Subscriber.class);
        if (sub != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("sub_id", sub.id);
            contentValues.put("product_id", productId);
            contentValues.put("product_token", productToken);
            rowId = database.upsert("tbl_billing", contentValues);
        }
        return rowId;
    }

    /**
     * Returns an empty list rather than null when the subscriber has no rows.
     */
    public ArrayList<BillingToken> loadTokens(String subId) {
        ArrayList<BillingToken> tokens = new ArrayList<>();
        String where = "sub_id=?";
        Cursor cursor = database.getReadableDatabase().query("tbl_billing", null, where, new String[]{subId}, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                BillingToken token = new BillingToken();
                token.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                token.subId = cursor.getString(cursor.getColumnIndex("sub_id"));
                token.productId = cursor.getString(cursor.getColumnIndex("product_id"));
                token.productToken = cursor.getString(cursor.getColumnIndex("product_token"));
                tokens.add(token);
            }
        }
        cursor.close();
        return tokens;
    }

}
