package publicsuffix;

import app.codec.g_2;

public interface PublicSuffixList {
    g_2 getExceptions();

    g_2 getRules();

    void load();

    public static final Companion Companion = PublicSuffixList.Companion.$$INSTANCE;

    public static final class Companion {
        public static final Companion $$INSTANCE = new Companion();
    }
}
