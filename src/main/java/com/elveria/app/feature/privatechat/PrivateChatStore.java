/*
 * Stores and reads private chat rows in the table ChatDatabaseHelper creates, one row per
 * subscriber. saveAll inserts each incoming chat. When the unique subscriber_id makes an insert
 * fail, it updates the stored row instead if the time or text changed, marking it unread again.
 * Reads return chats newest first or look one up by subscriber, while markAsRead and deleteAll
 * change stored rows directly. One shared instance holds the database helper.
 */
package com.elveria.app.feature.privatechat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elveria.lib.model.PrivateChat;

import java.util.ArrayList;

public class PrivateChatStore {

    private static PrivateChatStore instance = null;

    /**
     * The first caller's context is the one kept in the static instance for as long as the process
     * lives.
     */
    public static PrivateChatStore getInstance(Context ctx) {
        if (instance == null)
            instance = new PrivateChatStore(ctx);
        return instance;
    }

    private Context context;
    private ChatDatabaseHelper dbHelper;

    private PrivateChatStore(Context ctx) {
        this.dbHelper = ChatDatabaseHelper.getInstance(ctx);
        this.context = ctx;
    }

    public void saveAll(ArrayList<PrivateChat> chats) {
        for (PrivateChat chat : chats) {
            // unread is not set here, so a newly inserted row takes the schema default of 1.
            ContentValues contentValues = new ContentValues();

            contentValues.put("chat", chat.chat);
            contentValues.put("subscriber_id", chat.subscriber_id);

            contentValues.put("id", chat.id);

            contentValues.put("is_deleted", chat.is_deleted);

            contentValues.put("created_at", chat.created_at);
            contentValues.put("modified_at", chat.modified_at);

            try {
                // CONFLICT_FAIL makes an insert for an existing subscriber_id throw
                // SQLiteConstraintException rather than replace the row, which sends that chat to
                // updateExisting.
                dbHelper.getWritableDatabase().insertWithOnConflict("tbl_private_chat_group", null, contentValues, SQLiteDatabase.CONFLICT_FAIL);
            } catch (SQLiteConstraintException e) {
                Log.e("CHatHelper","Constraint error bro, subs_id : " + chat.subscriber_id);
                updateExisting(chat);
            }
        }
    }

    /**
     * Overwrites the stored row when created_at or the chat text differs from the incoming chat.
     */
    private void updateExisting(PrivateChat chat) {
        PrivateChat existingChat = getChatBySubscriberId(chat.subscriber_id);
        // With no stored row, nothing is updated.
        if (existingChat != null) {
            if (!existingChat.created_at.equals(chat.created_at) || !existingChat.chat.equals(chat.chat)) {
                ContentValues contentValues = new ContentValues();

                contentValues.put("chat", chat.chat);
                contentValues.put("id", chat.id);
                contentValues.put("is_deleted", chat.is_deleted);

                contentValues.put("created_at", chat.created_at);
                contentValues.put("modified_at", chat.modified_at);

                // A changed chat is flagged unread again even if it had been read.
                contentValues.put("unread", 1);

                // Matches on subscriber_id, the same unique key that made the insert fail.
                dbHelper.getWritableDatabase().update("tbl_private_chat_group", contentValues, "subscriber_id=?", new String[]{chat.subscriber_id});
            }
        }
    }

    public ArrayList<PrivateChat> getAllChats() {
        ArrayList<PrivateChat> array = new ArrayList<>();
        // Ordered by created_at descending, so the newest chat comes first.
        Cursor cursor = dbHelper.getReadableDatabase().query("tbl_private_chat_group", null, null, null, null, null, "created_at DESC", null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                PrivateChat privateChat = cursorToChat(cursor);
                array.add(privateChat);
            }
        }
        cursor.close();
        return array;
    }

    public PrivateChat getChatBySubscriberId(String subscriberId) {
        PrivateChat privateChat = null;
        Cursor cursor = dbHelper.getReadableDatabase().query("tbl_private_chat_group", null, "subscriber_id=?", new String[]{subscriberId}, null, null, null, null);
        // subscriber_id is unique, so at most one row matches; with no match, null is returned.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            privateChat = cursorToChat(cursor);
        }
        cursor.close();
        return privateChat;
    }

    private PrivateChat cursorToChat(Cursor cursor) {
        PrivateChat privateChat = new PrivateChat();

        privateChat.chat = cursor.getString(cursor.getColumnIndex("chat"));
        privateChat.subscriber_id = cursor.getString(cursor.getColumnIndex("subscriber_id"));

        privateChat.created_at = cursor.getDouble(cursor.getColumnIndex("created_at"));
        privateChat.modified_at = cursor.getDouble(cursor.getColumnIndex("modified_at"));
        // Stored 0/1 integers become booleans; any value other than 1 reads as false.
        privateChat.is_deleted = cursor.getInt(cursor.getColumnIndex("is_deleted")) == 1;
        privateChat.unread = cursor.getInt(cursor.getColumnIndex("unread")) == 1;

        return privateChat;
    }

    public void markAsRead(String subs_id) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("unread", 0);

        // Sets unread to 0 on that subscriber's row; an unknown id updates nothing.
        dbHelper.getWritableDatabase().update(
                "tbl_private_chat_group",
                contentValues,
                "subscriber_id=?",
                new String[]{subs_id});
    }

    public void deleteAll() {
        // Removes every row but keeps the table.
        dbHelper.getWritableDatabase().delete("tbl_private_chat_group", null, null);
    }
}
