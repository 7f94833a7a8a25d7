/*
 * Owns the story_maker.db SQLite database at schema version 29. It has two tables: tbl_story for
 * drafts and tbl_story_content for their content pieces. The tables are linked only by
 * tbl_story_content.draft_id holding a tbl_story _id. StoryDao and StoryContentDao share one
 * lazily built instance.
 */
package com.elveria.app.feature.story_maker.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StoryMakerDbHelper extends SQLiteOpenHelper {
    private static StoryMakerDbHelper instance = null;
    public static StoryMakerDbHelper getInstance(Context context) {
        if(instance == null) {
            // The application context is used so the long-lived instance does not hold the
            // caller's context.
            instance = new StoryMakerDbHelper(context.getApplicationContext());
        }
        return instance;
    }
    private StoryMakerDbHelper(Context context) {
        // Raising 29 makes onUpgrade run on existing installs, which erases all stored drafts.
        super(context, "story_maker.db", null, 29);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The flag columns and generate_type default to 0, so an insert that leaves them out reads
        // back as false or 0.
        db.execSQL("CREATE TABLE tbl_story ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id TEXT,"
                + "title TEXT,"
                + "cover_file TEXT,"
                + "cover_uploaded INTEGER DEFAULT 0,"
                + "cover_id TEXT,"
                + "cover_url TEXT,"
                + "video_file TEXT,"
                + "video_youtube TEXT,"
                + "price TEXT,"
                + "custom_push TEXT,"
                + "categories TEXT,"
                + "video_file_uploaded INTEGER DEFAULT 0,"
                + "story_type INTEGER,"
                + "is_private INTEGER DEFAULT 0,"
                + "enable_comment INTEGER DEFAULT 0,"
                + "enable_whisper INTEGER DEFAULT 0,"
                + "sponsor TEXT,"
                + "enable_custom_push INTEGER DEFAULT 0,"
                + "generate_type INTEGER DEFAULT 0"
                + ")");

        // draft_id has no foreign key, so deleting a story does not remove its content rows by
        // itself. is_uploaded and is_edited have no default and stay NULL unless written.
        db.execSQL("CREATE TABLE tbl_story_content (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "content TEXT," +
                "content_type INTEGER," +
                "content_position INTEGER," +
                "draft_id INTEGER," +
                "is_uploaded INTEGER," +
                "is_edited INTEGER," +

                "image_file TEXT," +
                "image_url TEXT," +
                "audio_file TEXT," +
                "audio_url TEXT," +
                "video_file TEXT," +
                "video_url TEXT," +
                "video_youtube_url TEXT," +
                "media_title TEXT," +
                "media_desc TEXT," +
                "media_meta TEXT," +
                "media_price TEXT," +
                "option_key TEXT," +
                "option_title TEXT," +
                "option_image_file TEXT," +
                "option_image_url TEXT" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drafts are not migrated: both tables are recreated on any version change.
        db.execSQL("DROP TABLE IF EXISTS tbl_story");
        db.execSQL("DROP TABLE IF EXISTS tbl_story_content");
        // Recreates both tables empty with the current schema.
        onCreate(db);
    }

}
