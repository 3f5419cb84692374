package prireria;

import java.io.File;

/**
 * One row of the file lists: the file and what kind of row it is.
 */
public class FileEntry {
    public File file;
    public FileKind kind;

    public FileEntry(File file, FileKind kind) {
        this.file = file;
        this.kind = kind;
    }

    public File getFile() {
        return file;
    }

    public FileKind getKind() {
        return kind;
    }
}
