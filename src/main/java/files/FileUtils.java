/*
 * Static helpers for the import; the Uri lookup is handed to PathUtils.
 */
package files;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * File checks of the import.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * A null path counts as missing instead of throwing.
     */
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return PathUtils.getPathFromUri(context, uri);
    }
}
