/*
 * createDefault ignores its argument and builds a new DefaultPublicSuffixList.
 */
package publicsuffix;

public abstract class PublicSuffixListKt {
    public static final PublicSuffixList createDefault(PublicSuffixList.Companion companion) {
        return new DefaultPublicSuffixList(null, 1, null);
    }
}
