/*
 * Static file helpers rooted at the app's external files folder, with internal storage as the
 * fallback. Path helpers resolve a relative path against getRoot through getStorageDirectory and
 * can create the folder; several methods only forward to another under a second name. Stream and
 * text helpers share copy, which moves bytes in 8 KB chunks, and text is read and written as
 * UTF-8. Deletion and listing walk subfolders recursively.
 */
package storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * File helpers of the app. Paths named relative (such as InterLayerBase.PROJECT_DIRECTORY) lie
 * under the app's own external storage (Context.getExternalFilesDir).
 */
public final class StorageUtils {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private StorageUtils() {
    }

    /** The root of the app's storage. */
    public static File getRoot(Context context) {
        // getExternalFilesDir returns null when shared storage is not currently available, hence
        // the fallback to internal files.
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    public static File getStorageDirectory(Context context, String relativePath, boolean create) {
        File dir = new File(getRoot(context), relativePath);
        // The result of mkdirs is ignored, so the File comes back whether or not the folder
        // exists; with create false nothing is made.
        if (create) dir.mkdirs();
        return dir;
    }

    public static String getStoragePath(Context context, String relativePath, boolean create) {
        return getStorageDirectory(context, relativePath, create).getAbsolutePath();
    }

    public static String getPath(Context context, String relativePath, boolean create) {
        return getStoragePath(context, relativePath, create);
    }

    public static String getDirectory(Context context, String relativePath, boolean create) {
        return getStoragePath(context, relativePath, create);
    }

    public static String getDirectoryPath(Context context, String relativePath, boolean create) {
        return getStoragePath(context, relativePath, create);
    }

    /**
     * relativePath may name a file, but with create true a folder of that name is made.
     */
    public static File getFile(Context context, String relativePath, boolean create) {
        return getStorageDirectory(context, relativePath, create);
    }

    /**
     * Makes the folder and any missing parents, ignores failure and returns the path unchanged.
     */
    public static String createDirectory(String path) {
        new File(path).mkdirs();
        return path;
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean fileExists(File file) {
        return exists(file);
    }

    /**
     * A null file counts as not deleted; File.delete removes a folder only when it is empty, so
     * use deleteDirectory for one with contents.
     */
    public static boolean delete(File file) {
        return file != null && file.delete();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteDirectory(File dir) {
        // listFiles gives null when dir is not a folder or cannot be read; then only dir itself is
        // tried.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Contents go first because a folder can be removed only once empty; failures on
                // single children are not reported here.
                if (child.isDirectory()) deleteDirectory(child);
                else child.delete();
            }
        }
        // True only when the top folder itself was removed, which fails if any child remained.
        return dir.delete();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at end of stream; a read of 0 bytes just loops again.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // The output is flushed but neither stream is closed; that stays with the caller.
        out.flush();
    }

    /** Writes the stream to the file at path, creating its folder, and closes the stream. */
    public static File saveStream(InputStream in, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        // Listing in here closes the caller's stream too, even when copying fails; an existing
        // file at path is overwritten.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            copy(input, out);
        }
        return file;
    }

    public static File copyStream(InputStream in, String path) throws IOException {
        return saveStream(in, path);
    }

    public static String readTextFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            // Decoding the whole buffer at once keeps multibyte UTF-8 characters that straddle two
            // copy chunks intact.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static String readFile(String path) throws IOException {
        return readTextFile(new File(path));
    }

    public static void writeToFile(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns false instead of throwing, for example when the folder cannot be made and opening
     * the file fails.
     */
    public static boolean writeStringToFile(File file, String text) {
        try {
            writeToFile(file, text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Files in dir whose extension is one of extensions ("" matches files with none), in subfolders
     * too when recursive.
     */
    public static Collection<File> listFiles(String[] extensions, String dir, boolean recursive) {
        List<File> found = new ArrayList<>();
        File[] children = new File(dir).listFiles();
        // A missing or unreadable dir gives an empty list rather than null.
        if (children == null) return found;
        for (File child : children) {
            if (child.isDirectory()) {
                if (recursive) found.addAll(listFiles(extensions, child.getAbsolutePath(), true));
                continue;
            }
            String name = child.getName();
            // The extension is the text after the last dot: "report.tar.gz" gives "gz", "notes"
            // gives "" and ".hidden" gives "hidden".
            int dot = name.lastIndexOf('.');
            String extension = dot < 0 ? "" : name.substring(dot + 1);
            for (String wanted : extensions) {
                // Matching ignores case, so "PDF" finds "scan.pdf"; break keeps a file from being
                // added twice when extensions repeat.
                if (wanted.equalsIgnoreCase(extension)) {
                    found.add(child);
                    break;
                }
            }
        }
        return found;
    }
}
