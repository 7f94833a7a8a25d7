/*
 * Client side of the analytics pipeline: each call packs an action code in the "a" extra, plus the
 * event fields, into an Intent and starts TrackerService, which does the database work off the
 * caller's thread. An instance holds at most one started event, and endTracking sends back the
 * same start value so the service can find that row.
 */
package com.elveria.lib.analytic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elveria.lib.util.CommonUtils;

import java.util.Calendar;

public class AnalyticTracker {
    public static String coverType = "cover";
    public static String readDetailType = "read_detail";
    public static String playVideoType = "play_video";
    public static String playAudioType = "play_audio";
    public static String bookmarkType = "bookmark";
    public static String unbookmarkType = "unbookmark";
    public static String commentType = "comment";
    public static String shareType = "share";

    private Context context;
    private double startTime = 0;
    private String category = null;
    private String storyId = null;

    private AnalyticTracker(Context context) {
        this.context = context;
    }

    public static AnalyticTracker newInstance(Context context) {
        return new AnalyticTracker(context);
    }

    public void startTracking(String category, String storyId) {
        if (TextUtils.isEmpty(storyId)) return;

        // Starting again with the same category and story keeps the first start time. Switching to
        // another story replaces the held event without sending an end, so the earlier row stays
        // open until an end_all closes it.
        if (startTime == 0 ||
                !category.equals(this.category) ||
                !storyId.equals(this.storyId)) {

            this.category = category;
            this.storyId = storyId;
            startTime = CommonUtils.toUnixSeconds(Calendar.getInstance().getTime());

            Intent intent = new Intent(context, TrackerService.class);
            intent.putExtra("a", "start");
            intent.putExtra("cat", category);
            intent.putExtra("story_id", storyId);
            intent.putExtra("start", startTime);
            context.startService(intent);

        }
    }

    public void endTracking() {
        if (startTime != 0) {
            Intent intent = new Intent(context, TrackerService.class);
            intent.putExtra("a", "end");
            intent.putExtra("cat", category);
            intent.putExtra("story_id", storyId);
            intent.putExtra("start", startTime);
            context.startService(intent);

            // After this reset, a second endTracking does nothing and the next startTracking
            // always sends a start.
            startTime = 0;
            category = null;
            storyId = null;
        }
    }

    /**
     * The service stores this as an already-finished row, so it goes out with the next upload.
     */
    public void markTracking(String category, String storyId) {
        if (TextUtils.isEmpty(storyId)) return;

        Intent intent = new Intent(context, TrackerService.class);
        intent.putExtra("a", "set");
        intent.putExtra("cat", category);
        intent.putExtra("story_id", storyId);
        context.startService(intent);
    }

    public static void endAllTracking(Context context) {
        Intent intent = new Intent(context, TrackerService.class);
        intent.putExtra("a", "end_all");
        context.startService(intent);
    }
}
