/*
 * Reads and writes rows of tbl_story_content, where each row is one piece of a draft's content
 * keyed by its own _id and by the draft_id it belongs to. A single lazily built instance works
 * over the shared StoryMakerDbHelper. getContents rebuilds items in content_position order and
 * insertContent stores a full item. The narrow update methods each fill a ContentValues with a few
 * columns and pass it to updateContent, which changes a row only when both _id and draft_id match.
 * StoryDao calls getContents and deleteContentsByDraftId when it deletes a draft.
 */
package com.elveria.app.feature.story_maker.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class StoryContentDao {
    private StoryMakerDbHelper dbHelper;

    /**
     * The context is used only to reach the helper singleton and is not stored here.
     */
    public static StoryContentDao getInstance(Context context) {
        if (instance == null) {
            instance = new StoryContentDao(context);
        }
        return instance;
    }
    private static StoryContentDao instance;

    private StoryContentDao(Context context) {
        dbHelper = StoryMakerDbHelper.getInstance(context);
    }


    /**
     * Returns an empty list when the draft has no rows. Rows come back ascending by
     * content_position, so list order is display order.
     */
    public ArrayList<StoryContentModel.StoryContentItem> getContents(int draft_id) {
        ArrayList<StoryContentModel.StoryContentItem> contents = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("tbl_story_content", null, "draft_id=?", new String[] {String.valueOf(draft_id)}, null, null, "content_position");
        // moveToNext from the initial before-first position lands on the first row, so the loop
        // visits every row.
        if(cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                StoryContentModel.StoryContentItem item= new StoryContentModel.StoryContentItem();
                item.contentId = cursor.getInt(cursor.getColumnIndex("_id"));
                item.storyId = cursor.getInt(cursor.getColumnIndex("draft_id"));
                item.id = cursor.getString(cursor.getColumnIndex("id"));

                item.text = cursor.getString(cursor.getColumnIndex("content"));
                item.type = cursor.getInt(cursor.getColumnIndex("content_type"));
                item.position = cursor.getInt(cursor.getColumnIndex("content_position"));

                item.imagePath = cursor.getString(cursor.getColumnIndex("image_file"));
                item.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
                item.audioPath = cursor.getString(cursor.getColumnIndex("audio_file"));
                item.videoPath = cursor.getString(cursor.getColumnIndex("video_file"));
                item.youtubeUrl = cursor.getString(cursor.getColumnIndex("video_youtube_url"));
                item.videoUrl = cursor.getString(cursor.getColumnIndex("video_url"));
                item.title = cursor.getString(cursor.getColumnIndex("media_title"));
                item.mediaDesc = cursor.getString(cursor.getColumnIndex("media_desc"));
                item.meta = cursor.getString(cursor.getColumnIndex("media_meta"));
                item.mediaPrice = cursor.getString(cursor.getColumnIndex("media_price"));
                item.key = cursor.getString(cursor.getColumnIndex("option_key"));
                item.optionLabel = cursor.getString(cursor.getColumnIndex("option_title"));
                item.optionImagePath = cursor.getString(cursor.getColumnIndex("option_image_file"));
                item.optionImageUrl = cursor.getString(cursor.getColumnIndex("option_image_url"));

                // Only a stored value of 1 counts as true.
                item.uploaded = cursor.getInt(cursor.getColumnIndex("is_uploaded")) == 1;
                item.edited = cursor.getInt(cursor.getColumnIndex("is_edited")) == 1;
                contents.add(item);
            }
        }
        cursor.close();
        return contents;
    }

    /**
     * _id is assigned by the database, so item.contentId is not written. is_uploaded, is_edited
     * and audio_url are not set here. Returns the new row's _id, or -1 if the insert fails.
     */
    public long insertContent(StoryContentModel.StoryContentItem item) {

        ContentValues content = new ContentValues();
        content.put("draft_id", item.storyId);
        content.put("id", item.id);
        content.put("content", item.text);
        content.put("content_type", item.type);
        content.put("content_position", item.position);
        content.put("draft_id", item.storyId);
        content.put("image_file", item.imagePath);
        content.put("image_url", item.imageUrl);
        content.put("audio_file", item.audioPath);
        content.put("video_file", item.videoPath);
        content.put("video_youtube_url", item.youtubeUrl);
        content.put("video_url", item.videoUrl);
        content.put("media_title", item.title);
        content.put("media_desc", item.mediaDesc);
        content.put("media_meta", item.meta);
        content.put("media_price", item.mediaPrice);
        content.put("option_key", item.key);
        content.put("option_title", item.optionLabel);
        content.put("option_image_file", item.optionImagePath);
        content.put("option_image_url", item.optionImageUrl);


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert("tbl_story_content", null, content);

    }



    /**
     * Both ids must match. An _id that belongs to another draft deletes nothing, and the call
     * returns 0.
     */
    public long deleteContent(int id, int draft_id) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("tbl_story_content", "_id=? AND draft_id=?", new String[]{String.valueOf(id), String.valueOf(draft_id)});
    }

    /**
     * Replaces only the text column and returns the number of rows changed.
     */
    public long updateContentText(String content, int id, int draft_id) {
        ContentValues newContent = new ContentValues();
        newContent.put("content", content);

        return updateContent(id, draft_id, newContent);
    }

    /**
     * Sets the id text column, which is separate from the local _id used to find the row.
     */
    public long updateContentId(String newId, int id, int draft_id) {
        ContentValues newContent = new ContentValues();
        newContent.put("id", newId);

        return updateContent(id, draft_id, newContent);
    }

    /**
     * The flag is stored as the string "1" or "0". The column's INTEGER affinity turns it into a
     * number, so the == 1 check in getContents still reads it.
     */
    public long updateUploaded(boolean uploaded, int id, int draft_id) {
        ContentValues newContent = new ContentValues();
        newContent.put("is_uploaded", uploaded ? "1" : "0");

        return updateContent(id, draft_id, newContent);
    }

    public long updateEdited(boolean edited, int id, int draft_id) {
        ContentValues newContent = new ContentValues();
        newContent.put("is_edited", edited ? "1" : "0");

        return updateContent(id, draft_id, newContent);

    }


    /**
     * Writes one row's content_position. Other rows are not shifted, so keeping positions in order
     * across a draft is up to the caller.
     */
    public long updateContentPosition(int pos, int id, int draft_id) {
        ContentValues newContent = new ContentValues();
        newContent.put("content_position", pos);
        return updateContent(id, draft_id, newContent);
    }


    /**
     * Only the four media text columns are overwritten. Media file paths and URLs stay as they
     * are.
     */
    public long updateMediaInfo(StoryContentModel.StoryContentItem item, int id, int draft_id) {
        ContentValues content = new ContentValues();
        content.put("media_title", item.title);
        content.put("media_desc", item.mediaDesc);
        content.put("media_meta", item.meta);
        content.put("media_price", item.mediaPrice);

        return updateContent(id, draft_id, content);

    }

    /**
     * Writes option_key, option_title and option_image_file. option_image_url is left unchanged.
     */
    public long updateOptionInfo(StoryContentModel.StoryContentItem item, int id, int draft_id) {

        ContentValues content = new ContentValues();

        content.put("option_key", item.key);
        content.put("option_title", item.optionLabel);
        content.put("option_image_file", item.optionImagePath);


        return updateContent(id, draft_id, content);

    }

    /**
     * Package-private funnel for every update here. Returns the number of rows changed, which is 0
     * when no row matches both _id and draft_id.
     */
    long updateContent(int id, int draft_id, ContentValues newContent) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update("tbl_story_content", newContent, "_id=? AND draft_id=?", new String[]{String.valueOf(id), String.valueOf(draft_id)});
    }

    /**
     * Removes every content row of a draft and returns how many were deleted, 0 if there were
     * none.
     */
    public int deleteContentsByDraftId(int draft_id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("tbl_story_content", "draft_id=?", new String[] {String.valueOf(draft_id)});
    }
}
