/*
 * Helpers that turn a picked Uri into a readable file path, copy streams and files, and delete
 * files and folder trees. getPath first tries the media DATA column. If that gives nothing, it
 * copies the content into the cache folder under a random name. delete and clearDirectory call
 * each other to remove a tree depth-first.
 */
package com.elveria.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * File helpers for picked media and the app's own folders.
 */
public class FileUtils {

    /**
     * A new unique file name ending in ext, for example ".jpg".
     */
    public static String generateFileName(String ext) {
        // A random UUID plus ext; an empty ext, as getPath passes, gives a bare UUID name.
        return UUID.randomUUID().toString() + ext;
    }

    public static void copyFile(File src, File dst) throws IOException {
        // The input is closed here even when the copy fails; copy closes the output itself.
        InputStream in = new FileInputStream(src);
        try {
            copy(in, dst);
        } finally {
            in.close();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(String path) {
        delete(new File(path));
    }

    /**
     * Deletes everything inside the folder and keeps the folder.
     */
    public static void clearDirectory(String path) {
        // listFiles gives null for a plain file or an unreadable path. In that case nothing is
        // deleted, which lets delete call this on plain files as well.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    /**
     * The file path of a picked Uri. A content Uri without a file behind it is copied into the
     * cache folder first. Gives null when nothing can be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // With no DATA column, no row or a null value, the code falls through to
                    // copying the content.
                    if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                        return cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
            }
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) return null;
                // Each call makes a new file in the cache folder, and this method never removes
                // it.
                File dst = new File(context.getCacheDir(), generateFileName(""));
                try {
                    copy(in, dst);
                } finally {
                    in.close();
                }
                return dst.getPath();
            } catch (IOException e) {
                // Any read or write failure gives null, the same as a Uri that cannot be opened.
                return null;
            }
        }
        return uri.getPath();
    }

    private static void delete(File file) {
        // The contents go first because File.delete fails on a folder that is not empty; failures
        // are ignored.
        clearDirectory(file.getPath());
        file.delete();
    }

    /**
     * dst is created or overwritten. in is left open, and the caller must close it.
     */
    public static void copy(InputStream in, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read gives -1 at the end of the stream, and only the bytes actually read are
            // written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }
}
