/*
 * Opens the chat.db SQLite file at schema version 28 and creates a single table of private chat
 * rows, one per subscriber. One shared instance is handed out through getInstance, built on the
 * application context.
 */
package com.elveria.app.feature.privatechat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

    private static ChatDatabaseHelper instance = null;

    public static ChatDatabaseHelper getInstance(Context ctx) {
        if (instance == null)
            instance = new ChatDatabaseHelper(ctx.getApplicationContext());
        return instance;
    }

    private ChatDatabaseHelper(Context context) {
        super(context, "chat.db", null, 28);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // subscriber_id is UNIQUE, and PrivateChatStore relies on this to detect a chat it already
        // holds; unread defaults to 1, so new rows count as unread.
        String createPrivateChat = "CREATE TABLE tbl_private_chat_group ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "id TEXT,"
                + "chat TEXT,"
                + "created_at REAL,"

                + "is_deleted INTEGER DEFAULT 0,"
                + "unread INTEGER DEFAULT 1,"

                + "modified_at REAL,"
                + "subscriber_id TEXT UNIQUE)";
        database.execSQL(createPrivateChat);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The constructor fixes the version at 28, so an upgrade arrives with newVersion 28 and
        // leaves the table as it is. Any other target version drops and recreates the table,
        // losing stored chats.
        switch (newVersion) {
            case 28: {
                break;
            }
            default: {
                database.execSQL("DROP TABLE IF EXISTS tbl_private_chat_group");
                onCreate(database);
                break;
            }
        }
    }
}
