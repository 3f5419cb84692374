package project;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for the open project.
 */
public abstract class ProjectFiles {

    /**
     * Makes sure the file and its folder exist, so files such as attachments can be stored next
     * to it. An existing file is left as it is.
     */
    public static void ensureFile(String path) throws IOException {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create folder " + folder.getAbsolutePath());
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Cannot create file " + file.getAbsolutePath());
        }
    }
}
