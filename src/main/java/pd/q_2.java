package pd;

import java.io.File;

public final class q_2 extends g_2 {
    /**
     * Only the file is given; the mask lets the other arguments take defaults.
     */
    public q_2(File file) {
        // Mask 6 leaves the second file and the text at their defaults.
        super(file, (File) null, (String) null, 6, (sd.g_2) null);
    }
}
