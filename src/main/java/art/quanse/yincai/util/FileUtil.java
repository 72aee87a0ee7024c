/*
 * Resolves a uri to a readable filesystem path. getPath tries, in order, the uri's own path for
 * file or scheme-less uris, then the document id of the external-storage, downloads and media
 * document providers, then the content resolver's _data column. A path that is missing or
 * unreadable falls back to streaming the content into a new file in the app's cache folder.
 * getRealPathFromURI is a shorter variant for plain content uris.
 */
package art.quanse.yincai.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked or captured uri into a file path the app can read.
 */
public class FileUtil {

    /**
     * Path of the file behind uri: file:// and plain paths directly; documents-provider uris of
     * external storage, downloads and media; content uris through their _data column. When the
     * provider gives no path, the content is copied into the cache folder and that copy's path is
     * returned. Null when the uri cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A scheme-less uri is taken to be a bare file path.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // e.g. "primary:DCIM/a.jpg" becomes the external storage directory +
                // "/DCIM/a.jpg"; ids of other volumes leave path null and reach the copy fallback.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // The "raw:" prefix carries the file path itself after it.
                if (docId.startsWith("raw:")) {
                    path = docId.substring(4);
                } else {
                    try {
                        // Other ids must be numeric download ids; a non-numeric one throws
                        // NumberFormatException and falls through to copying.
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        path = getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException ignored) {
                    }
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = null;
                // e.g. "image:42" selects the images table and queries row _id 42.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(scheme)) {
            path = getDataColumn(context, uri, null, null);
        }
        // The readable check also catches stale or permission-blocked _data paths, which are then
        // copied instead.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /** Path in the _data column of a content uri (the pre-4.4 media store way). */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Any non-content scheme, including none, returns the uri's path unchecked; unlike
        // getPath, there is no readability test.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = getDataColumn(context, uri, null, null);
        return path != null ? path : copyToCache(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Only the _data column is requested; providers without it yield index -1 or an
            // exception, and both end in null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Name order: the provider's display name, then the uri's last segment, then "file".
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            name = "file";
        }
        // getName() strips any directory part of the name, keeping the copy inside the cache
        // folder; the millisecond prefix keeps repeated copies of a same-named file apart, so each
        // call writes a new file.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null for a provider with no content; that ends in null
            // before any file is created.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any read or write failure returns null, so the caller gets no path.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
