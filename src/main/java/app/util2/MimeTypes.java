/*
 * File utilities. copyRecursively walks a directory tree and hands each plain file to copyFile,
 * which copies the bytes through NIO channels. The other methods delete a file, test readability
 * by opening it, and map a path's extension to a MIME type through Android's MimeTypeMap.
 */
package app.util2;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public abstract class MimeTypes {

    public static void copyRecursively(final File source, final File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists()) {
                target.mkdir();
            }

            // Each child name is resolved against both source and target, so the tree is mirrored
            // with the same relative paths.
            final String[] fileList = source.list();

            for (int i = 0; i < fileList.length; i++) {
                copyRecursively(new File(source, fileList[i]),
                        new File(target, fileList[i]));
            }
        } else {
            copyFile(source, target);
        }
    }

    public static void copyFile(final File source, final File target) throws IOException {
        if (!target.exists()) {
            target.createNewFile();
        }
        FileChannel in = null;
        FileChannel out = null;
        try {
            in = new FileInputStream(source).getChannel();
            // FileOutputStream truncates an existing target, and transferFrom copies in.size()
            // bytes starting at position 0.
            out = new FileOutputStream(target).getChannel();
            out.transferFrom(in, 0L, in.size());
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public static Boolean deleteFile(File file) {
        Boolean wasDeleted = file.delete();
        return wasDeleted;
    }

    public static Boolean isReadable(File file) {
        try (FileInputStream f = new FileInputStream(file)) {
            // opened only to test that the file can be read
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public static String getMimeType(String url) {

        String extension = null;
        // The dot must not be the first character: "photo.jpg" gives "jpg", "a.tar.gz" gives "gz",
        // and ".nomedia" gives no extension.
        int i = url.lastIndexOf('.');
        if (i > 0)
            extension = url.substring(i + 1);

        String type = null;
        if (extension != null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        // An unknown or missing extension falls back to the wildcard type.
        if (type == null)
            type = "*/*";

        return type;
    }

}
