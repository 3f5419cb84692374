package paths;

import android.content.Context;
import android.net.Uri;

/**
 * The path helpers under the names the EU label screen uses.
 */
public final class PathUtils {

    private PathUtils() {
    }

    public static String getPath(Context context, Uri uri) {
        return files.PathUtils.getPathFromUri(context, uri);
    }

    public static boolean isFilePath(String path) {
        return files.PathUtils.isValidPath(path);
    }
}
