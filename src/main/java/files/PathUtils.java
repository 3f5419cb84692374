/*
 * Resolves a Uri by its scheme and document authority. File Uris give their path directly, and
 * documents of the external storage, downloads and media providers map to a path or to a query of
 * the data column. Other content Uris are queried directly, and any runtime failure ends in null.
 */
package files;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns a picked Uri into a file system path where the Uri names one, and checks such paths.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The file system path behind the Uri, or null when it has none (such as a document of a cloud
     * provider).
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String authority = uri.getAuthority();
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // "primary:Download/x.padfx" lies on the primary external storage.
                    String[] split = docId.split(":", 2);
                    // Only the primary volume is mapped, and any other volume id returns null; a
                    // docId of just primary gives the storage root itself.
                    if ("primary".equalsIgnoreCase(split[0])) {
                        File root = Environment.getExternalStorageDirectory();
                        return split.length > 1 ? new File(root, split[1]).getAbsolutePath() : root.getAbsolutePath();
                    }
                    return null;
                }
                if ("com.android.providers.downloads.documents".equals(authority)) {
                    // A raw: id already holds a file system path after its four-character prefix.
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    try {
                        // Otherwise the id must be numeric and is appended to the public downloads
                        // Uri; a non-numeric id returns null.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return queryData(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                if ("com.android.providers.media.documents".equals(authority)) {
                    // Media ids read type:rowId; the type picks the MediaStore table, any other
                    // type falls back to the general files table, and the row id is matched on
                    // _id.
                    String[] split = docId.split(":", 2);
                    Uri contentUri;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    // An id without a colon has no row id to match.
                    if (split.length < 2) return null;
                    return queryData(context, contentUri, "_id=?", new String[]{split[1]});
                }
                return null;
            }
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return queryData(context, uri, null, null);
            }
        } catch (RuntimeException e) {
            // Runtime exceptions from any of the provider lookups above end here as null.
            return null;
        }
        return null;
    }

    /**
     * Returns the data column of the first matching row, or null when the cursor is null or empty,
     * lacks the column, or the query throws; try-with-resources closes the cursor on every path.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /**
     * True when the path names an existing, readable file.
     */
    public static boolean isValidPath(String path) {
        if (path == null || path.isEmpty()) return false;
        File file = new File(path);
        // Directories fail isFile, so only regular files the app can read pass.
        return file.isFile() && file.canRead();
    }
}
