/*
 * A started service that runs one story upload at a time. Each start command reads a draft id,
 * loads that story and picks an upload task by its story type; a start that comes while an upload
 * is running only shows a toast. Tasks are posted to a main-looper Handler and are given this
 * service, which holds the uploading flag and the draft id. onBind returns null, so the service
 * can be started but not bound.
 */
package com.elveria.app.feature.story_maker.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.elveria.app.feature.story_maker.storage.StoryDao;
import com.elveria.app.feature.story_maker.storage.StoryModels;
import com.elveria.app.feature.story_maker.upload2.ImageStoryUploadTask;
import com.elveria.app.feature.story_maker.upload2.MixedStoryUploadTask;
import com.elveria.app.feature.story_maker.upload2.StoryUploadTask2;

public class UploadService extends Service {
    /**
     * If the process is killed, the system does not recreate the service to deliver the command
     * again.
     */
    final int START_MODE = START_NOT_STICKY;
    public boolean uploading;
    public int draftId;
    Handler handler;

    public UploadService() {
        uploading = false;
        // Bound to the main looper, so posted tasks run on the UI thread; getHandler exposes this
        // handler.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag is set when a task starts and cleared by the task at its end, so a second start
        // meanwhile only shows the toast.
        if (uploading) {
            // Posted to the main looper so the toast is shown on the UI thread.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Is uploading...", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        } else {
            Bundle bundle = intent.getExtras();
            // getInt returns 0 when there is no "draft_id" extra.
            draftId = bundle.getInt("draft_id");
            StoryModels.StoryInfo storyInfo = StoryDao.getInstance(this).getStory(draftId);
            Runnable runnable = null;
            // the upload task is chosen by the story type
            if (storyInfo.storyType == -1) {
                runnable = new MixedStoryUploadTask(this);
            } else if (storyInfo.storyType == -2) {
                runnable = new StoryUploadTask2(this);
            } else if (storyInfo.storyType == -3) {
                runnable = new ImageStoryUploadTask(this);
            }
            // The flag is set before posting, so a start command that arrives before the task runs
            // is already turned away.
            uploading = true;
            handler.post(runnable);
        }
        return START_MODE;
    }

    public Handler getHandler() {
        return handler;
    }
}
