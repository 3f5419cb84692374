package result;

import java.io.File;

/**
 * Outcome of a job that produced a file, such as the PDF report.
 */
public final class Success {
    private final File file;

    public Success(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
