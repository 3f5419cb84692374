package pd;

import java.io.File;

public final class o_2 extends g_2 {
    // Set bits in mask leave the matching arguments at their default of null.
    public o_2(File file, File directory, String relativePath, int mask, sd.g_2 marker) {
        // Bit 2 drops directory and bit 4 drops relativePath; other bits and marker are ignored.
        this(file, (mask & 2) != 0 ? null : directory, (mask & 4) != 0 ? null : relativePath);
    }

    public o_2(File file, File directory, String relativePath) {
        super(file, directory, relativePath);
    }
}
