/*
 * Runs one file pick at a time through static state. attach stores the activity weakly. pickFile
 * remembers the listener and MIME type, then either opens the picker or first asks for storage
 * read access. The activity must forward its permission and activity results here: a grant opens
 * the picker with the remembered type, and the result's Uri is turned into a path through
 * FileUtils.getPath before the listener runs. A second pickFile before the first result replaces
 * the pending listener and type.
 */
package com.elveria.lib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Picks a file through the system picker for the attached activity. The activity forwards its
 * onActivityResult and onRequestPermissionsResult calls here.
 */
public class ActivityUtils {
    /**
     * One request code serves both the permission request and the picker, so each callback can
     * tell its own calls apart from the activity's other requests.
     */
    private static final int REQUEST_PICK_FILE = 7301;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * A weak reference keeps this static field from holding on to a finished activity; attach must
     * be called first or pickFile does nothing.
     */
    private static WeakReference<Activity> activityRef;
    private static FilePickListener pendingListener;
    private static String pendingType;

    public interface FilePickListener {
        void onFilePicked(File file);
    }

    public static void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Opens the picker for the given MIME type, asking for storage access first when needed.
     */
    public static void pickFile(String type, FilePickListener listener) {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) return;
        pendingListener = listener;
        pendingType = type;
        if (PermissionUtils.hasPermissions(activity, PERMISSIONS)) {
            startPicker(activity);
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PICK_FILE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = activityRef != null ? activityRef.get() : null;
        // When access is denied, nothing happens and the pending listener stays until the next
        // pick replaces it.
        if (requestCode == REQUEST_PICK_FILE && activity != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPicker(activity);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_FILE) return;
        FilePickListener listener = pendingListener;
        // The listener is cleared before use, so it fires at most once per result, even when the
        // pick was cancelled.
        pendingListener = null;
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (resultCode == Activity.RESULT_OK && data != null && listener != null && activity != null) {
            String path = FileUtils.getPath(activity, data.getData());
            // When no path can be made, the listener is not called at all.
            if (!TextUtils.isEmpty(path)) {
                listener.onFilePicked(new File(path));
            }
        }
    }

    private static void startPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(pendingType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_PICK_FILE);
    }
}
