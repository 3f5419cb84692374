package files;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.anggrayudi.storage.file.DocumentFileCompat;
import com.anggrayudi.storage.file.DocumentFileUtils;

import java.io.File;

/**
 * File path helpers for picked documents.
 */
public abstract class WrappedText {

    /**
     * @return the file system path behind uri, or null when it has none
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        DocumentFile documentFile = DocumentFileCompat.fromUri(context, uri);
        if (documentFile == null) {
            return null;
        }
        String path = DocumentFileUtils.getAbsolutePath(documentFile, context);
        return path.isEmpty() ? null : path;
    }

    /**
     * @return true when path names an existing file
     */
    public static boolean isFilePath(String path) {
        return path != null && new File(path).isFile();
    }
}
