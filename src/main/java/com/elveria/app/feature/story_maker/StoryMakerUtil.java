/*
 * Builds file paths inside a story_maker folder under the app's internal files directory, wipes
 * that folder, and builds intents that open StoryMakerCoverActivity with a generate type and an
 * optional feed.
 */
package com.elveria.app.feature.story_maker;

import android.content.Context;
import android.content.Intent;

import com.elveria.app.util.ImageLoader;
import com.elveria.lib.model.Feed;
import com.elveria.lib.util.FileUtils;

import java.io.File;

public class StoryMakerUtil extends ImageLoader {

    // Creates the story maker directory inside the app files dir if it is missing.
    public static String getStoryMakerDir(Context context) {
        String dir = context.getFilesDir().toString() + "/story_maker";
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        return dir;
    }

    /**
     * The name is the current epoch milliseconds plus ext, so a time of 12345 with ".jpg" gives
     * ".../story_maker/12345.jpg". Two calls in the same millisecond with the same ext get the
     * same path. Going through getStoryMakerDir makes sure the folder exists first.
     */
    public static String createStoryFilePath(Context context, String ext) {
        return getStoryMakerDir(context) + File.separator + System.currentTimeMillis() + ext;
    }
    public static void clearStoryMakerDir(Context context) {
        // Builds the same path as getStoryMakerDir but does not create the folder.
        String dir = context.getFilesDir().toString() + "/story_maker";
        FileUtils.delete(dir);
    }

    public static Intent createCoverIntent(Context context, int type, Feed feed) {
        Intent intent = new Intent(context, StoryMakerCoverActivity.class);
        intent.putExtra("generate_type", type);
        intent.putExtra("feed", feed);
        return intent;
    }
    public static Intent createCoverIntent(Context context, int type) {
        // No feed is passed, so the "feed" extra is null.
        return createCoverIntent(context, type, null);
    }

    /**
     * -1 is sent as the generate type when only a feed is given.
     */
    public static Intent createCoverIntent(Context context, Feed feed) {
        return createCoverIntent(context, -1, feed);
    }

}
