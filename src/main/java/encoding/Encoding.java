package encoding;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Plain ASCII, the character set of the instrument text fields.
 */
public final class Encoding {

    public static final Charset charset = StandardCharsets.US_ASCII;

    private Encoding() {
    }
}
