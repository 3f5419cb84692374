/*
 * Filters files for image listing: accept passes a file whose name, lowercased, ends with one of
 * the five extensions in imageExtensions.
 */
package app.label;

import java.io.File;
import java.io.FileFilter;

public class ImageFileFilter implements FileFilter {

    public final String[] imageExtensions = new String[]{"jpg", "png", "gif", "jpeg", "bmp"};
    public File directory;

    public ImageFileFilter(File directory) {
        this.directory = directory;
    }

    @Override
    public boolean accept(File pathName) {
        for (String extension : imageExtensions) {
            // Lowercasing makes the match case-insensitive, so PHOTO.JPG passes through 'jpg'.
            if (pathName.getName().toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
