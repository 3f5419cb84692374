package pd;

import java.io.File;

import kotlin.io.FileSystemException;

public final class q_2 extends FileSystemException {
    /**
     * Only the file is given; the mask lets the other arguments take defaults.
     */
    public q_2(File file) {
        // The second file and the text stay at their defaults of null.
        super(file, (File) null, (String) null);
    }
}
