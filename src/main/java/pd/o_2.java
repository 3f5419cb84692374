package pd;

import java.io.File;

import kotlin.io.FileSystemException;

public final class o_2 extends FileSystemException {
    // Set bits in mask leave the matching arguments at their default of null.
    public o_2(File file, File directory, String relativePath, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 2 drops directory and bit 4 drops relativePath; other bits and marker are ignored.
        this(file, (mask & 2) != 0 ? null : directory, (mask & 4) != 0 ? null : relativePath);
    }

    public o_2(File file, File directory, String relativePath) {
        super(file, directory, relativePath);
    }
}
