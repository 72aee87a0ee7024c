/*
 * Stand-in for ImageSelector (com.donkingliang.imageselector), an image picker not served on
 * Maven Central. Turns an image's file path into a Uri to load it by.
 */
package com.donkingliang.imageselector.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UriUtils {

    /**
     * The MediaStore content Uri of the image at path when the media store knows it; otherwise a
     * file Uri (images the picker copied into the app's own cache are not in the media store).
     */
    public static Uri getImageContentUri(Context context, String path) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
        } catch (RuntimeException e) {
            // No media store, or no permission to read it: fall back to the file itself.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return Uri.fromFile(new File(path));
    }
}
