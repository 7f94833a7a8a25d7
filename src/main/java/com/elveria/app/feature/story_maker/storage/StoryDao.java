/*
 * Manages draft stories in tbl_story: inserting them, changing single columns by local _id,
 * reading rows back into StoryModels.StoryInfo, and deleting drafts along with their files and
 * content rows. Like StoryContentDao, it is a lazily built single instance over the shared
 * StoryMakerDbHelper. It keeps the context from the first getInstance call so deleteStory can
 * reach StoryContentDao. Every read goes through readStory. deleteStory gathers the cover path and
 * content items, deletes those files, then removes the story row and its content rows.
 */
package com.elveria.app.feature.story_maker.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class StoryDao {
    public static StoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new StoryDao(context);
        }
        return instance;
    }
    private static StoryDao instance;

    private StoryMakerDbHelper dbHelper;
    private Context context;
    private StoryDao(Context context) {
        dbHelper = StoryMakerDbHelper.getInstance(context);
        // Kept only so deleteStory can get the StoryContentDao instance.
        this.context = context;
    }
    /**
     * insertOrThrow throws on failure instead of returning -1. The new _id is not returned.
     * Columns not set here, such as cover_file and the upload flags, take their schema defaults.
     * is_private is written as "1" or "0" and becomes a number through INTEGER affinity.
     */
    public void insertStory(StoryModels.StoryInfo story) {


        ContentValues newStory = new ContentValues();
        newStory.put("story_type", story.storyType);
        newStory.put("title", story.title);
        newStory.put("generate_type", story.generateType);
        newStory.put("id", story.remoteId);
        newStory.put("cover_id", story.coverId);
        newStory.put("price", story.price);
        newStory.put("video_youtube", story.youtubeUrl);
        newStory.put("enable_comment", story.enableComment);
        newStory.put("enable_whisper", story.enableWhisper);
        newStory.put("sponsor", story.extraJson);
        newStory.put("categories", story.categories);
        newStory.put("cover_url", story.coverUrl);
        newStory.put("is_private", story.isPrivate ? "1" : "0");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insertOrThrow("tbl_story", null, newStory);

    }

    /**
     * Package-private. The count of changed rows is dropped, so an unknown id silently changes
     * nothing.
     */
    void updateStory(int id, ContentValues newStory) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("tbl_story", newStory, "_id=?", new String[]{String.valueOf(id)});

    }


    // key is a column name of tbl_story
    public void updateStoryString(int id, String key, String value) {
        // key is used directly as the column name, so a name that is not in tbl_story makes the
        // update fail.
        ContentValues newStory = new ContentValues();
        newStory.put(key, value);

        updateStory(id, newStory);

    }


    public void updateStoryBoolean(int id, String key, boolean value) {
        ContentValues newStory = new ContentValues();
        // Stored as integer 1 or 0, which matches the == 1 checks in readStory.
        newStory.put(key, value ? 1 : 0);

        updateStory(id, newStory);

    }

    public StoryModels.StoryInfo getStory(int id) {
        StoryModels.StoryInfo item = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The query is limited to one row. Returns null when no row has this _id.
        Cursor cursor = db.query("tbl_story", null, "_id=?", new String[] {String.valueOf(id)}, null, null, null, "1");
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = readStory(cursor);
        }
        cursor.close();
        return item;
    }


    public StoryModels.StoryInfo getStoryByGenerateAndType(int generateType, int storyType) {
        StoryModels.StoryInfo item = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns the first matching row, or null. There is no ORDER BY, so if several drafts
        // share both types, the query does not fix which one comes back.
        Cursor cursor = db.query("tbl_story", null, "generate_type=? AND story_type=?", new String[] {String.valueOf(generateType), String.valueOf(storyType)}, null, null, null, String.valueOf(1));
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = readStory(cursor);
        }
        cursor.close();
        return item;

    }


    /**
     * The cursor must already sit on a row. Each flag is true only when its stored value is 1, so
     * 0 and any other value read as false.
     */
    private StoryModels.StoryInfo readStory(Cursor cursor) {
        StoryModels.StoryInfo item = new StoryModels.StoryInfo();
        item.id = cursor.getInt(cursor.getColumnIndex("_id"));
        item.remoteId = cursor.getString(cursor.getColumnIndex("id"));
        item.title = cursor.getString(cursor.getColumnIndex("title"));
        item.coverFile = cursor.getString(cursor.getColumnIndex("cover_file"));
        item.coverId = cursor.getString(cursor.getColumnIndex("cover_id"));
        item.coverUrl = cursor.getString(cursor.getColumnIndex("cover_url"));
        item.storyType = cursor.getInt(cursor.getColumnIndex("story_type"));
        item.generateType = cursor.getInt(cursor.getColumnIndex("generate_type"));
        item.videoFile = cursor.getString(cursor.getColumnIndex("video_file"));
        item.youtubeUrl = cursor.getString(cursor.getColumnIndex("video_youtube"));
        item.price = cursor.getString(cursor.getColumnIndex("price"));
        item.customPush = cursor.getString(cursor.getColumnIndex("custom_push"));
        item.categories = cursor.getString(cursor.getColumnIndex("categories"));
        item.coverUploaded = cursor.getInt(cursor.getColumnIndex("cover_uploaded")) == 1;
        item.videoFileUploaded = cursor.getInt(cursor.getColumnIndex("video_file_uploaded")) == 1;
        item.isPrivate = cursor.getInt(cursor.getColumnIndex("is_private")) == 1;
        item.enableComment = cursor.getInt(cursor.getColumnIndex("enable_comment")) == 1;
        item.enableWhisper = cursor.getInt(cursor.getColumnIndex("enable_whisper")) == 1;
        item.extraJson = cursor.getString(cursor.getColumnIndex("sponsor"));
        item.enableCustomPush = cursor.getInt(cursor.getColumnIndex("enable_custom_push")) == 1;
        return item;
    }

    // Deletes every draft whose generate_type is 1, together with its files and contents.
    public void deleteGeneratedStories() {
        String[] whereArgs = {"1"};
        // Each match is passed to deleteStory by its _id, so its files and content rows go too.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("tbl_story", null, "generate_type=?", whereArgs, null, null, null, null);
        if(cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                StoryModels.StoryInfo story = readStory(cursor);
                deleteStory(story.id);
            }
        }
        cursor.close();
    }

    /**
     * Files are deleted before the rows, because once the rows are gone getStory and getContents
     * can no longer find their paths. For an unknown draftId there are no contents, and both
     * deletes match nothing.
     */
    public void deleteStory(int draftId) {
        StoryContentDao storyContentDao = StoryContentDao.getInstance(context);

        StoryModels.StoryInfo story = getStory(draftId);
        // getStory returns null for an unknown id, in which case there is no cover file to delete.
        if(story != null && !TextUtils.isEmpty(story.coverFile)) {
            File coverFile = new File(story.coverFile);
            if(coverFile.exists()) {
                coverFile.delete();
            }
        }

        // Image and option-image files are removed for each content item. Results of File.delete
        // are not checked.
        ArrayList<StoryContentModel.StoryContentItem> contents = storyContentDao.getContents(draftId);
        for(StoryContentModel.StoryContentItem item: contents) {
            if(!TextUtils.isEmpty(item.imagePath)) {
                File imageFile = new File(item.imagePath);
                if(imageFile.exists()) {
                    imageFile.delete();
                }
            }
            if(!TextUtils.isEmpty(item.optionImagePath)) {
                File imageFile = new File(item.optionImagePath);
                if(imageFile.exists()) {
                    imageFile.delete();
                }
            }
        }
        // The story row goes first, then its content rows through StoryContentDao, since the
        // schema does not cascade deletes.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("tbl_story", "_id=?", new String[]{String.valueOf(draftId)});
        storyContentDao.deleteContentsByDraftId(draftId);
    }
}
