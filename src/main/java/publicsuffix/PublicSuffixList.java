/*
 * Supplies the sorted, newline-separated rule and exception bytes; callers invoke load before
 * reading either.
 */
package publicsuffix;

import okio.ByteString;

public interface PublicSuffixList {
    ByteString getExceptions();

    ByteString getRules();

    void load();

    public static final Companion Companion = PublicSuffixList.Companion.$$INSTANCE;

    public static final class Companion {
        public static final Companion $$INSTANCE = new Companion();
    }
}
