/*
 * Finds the public suffix rule that applies to a domain name and, from it, the registrable part:
 * the suffix plus one more label. Rules and exception rules come from a PublicSuffixList as
 * sorted, newline-separated byte strings, loaded on each lookup before use. findMatchingRule
 * searches them with a byte-level binary search, first for plain suffixes, then with leading
 * labels replaced by the wildcard, then for exceptions. It returns the winning rule as a list of
 * labels. getEffectiveTldPlusOne uses that rule's length to decide how many leading labels of the
 * domain to drop.
 */
package publicsuffix;

import java.net.IDN;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.internal.Util;

import okio.ByteString;

public final class PublicSuffixDatabase {
    public static final Companion Companion = new Companion(null);
    /**
     * Shared instance backed by the default list, built when the class is first initialised.
     */
    public static final PublicSuffixDatabase INSTANCE = new PublicSuffixDatabase(PublicSuffixListKt.createDefault(PublicSuffixList.Companion));
    /**
     * Byte 42 is '*', the label that matches any single label in wildcard rules.
     */
    public static final ByteString WILDCARD_LABEL = ByteString.Companion.of((byte) 42);
    /**
     * Returned when nothing matches.
     */
    public static final List<String> DEFAULT_RULE = CollectionsKt.listOf("*");
    public final PublicSuffixList publicSuffixList;

    public PublicSuffixDatabase(PublicSuffixList publicSuffixList) {
        this.publicSuffixList = publicSuffixList;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Forwards to search unchanged.
         */
        public static final String access$search(Companion companion, ByteString rules, ByteString[] domainLabels, int labelIndex) {
            return companion.search(rules, domainLabels, labelIndex);
        }

        // Binary search over the '\n'-separated rules, comparing them with the labels joined by '.'.
        public final String search(ByteString rules, ByteString[] domainLabels, int labelIndex) {
            // low and high are byte offsets into rules, not rule indexes.
            int high = rules.size();
            int low = 0;
            while (low < high) {
                int mid;
                // Steps back to the newline before mid; stopping at -1 makes the first rule start
                // at offset 0.
                for (mid = (low + high) / 2; mid > -1 && rules.getByte(mid) != 10; mid--) {
                }
                int ruleStart = mid + 1;
                int offset = 1;
                // Relies on every rule, including the last, ending with a newline.
                while (rules.getByte(ruleStart + offset) != 10) {
                    offset++;
                }
                int ruleEnd = ruleStart + offset;
                int ruleLength = ruleEnd - ruleStart;
                boolean expectDot = false;
                int currentLabel = labelIndex;
                int labelByteIndex = 0;
                int ruleByteIndex = 0;
                int compareResult;
                // Compares the labels from labelIndex onward, joined by '.', byte by byte as
                // unsigned values against the rule; e.g. labels ["a","co","uk"] with labelIndex 1
                // are compared as "co.uk".
                while (true) {
                    int labelByte;
                    if (expectDot) {
                        labelByte = 46;
                        expectDot = false;
                    } else {
                        labelByte = Util.and(domainLabels[currentLabel].getByte(labelByteIndex), 255);
                    }
                    compareResult = labelByte - Util.and(rules.getByte(ruleStart + ruleByteIndex), 255);
                    if (compareResult != 0) {
                        break;
                    }
                    ruleByteIndex++;
                    labelByteIndex++;
                    if (ruleByteIndex == ruleLength) {
                        break;
                    }
                    if (domainLabels[currentLabel].size() != labelByteIndex) {
                        continue;
                    }
                    if (currentLabel == domainLabels.length - 1) {
                        break;
                    }
                    currentLabel++;
                    expectDot = true;
                    // Set to -1 because the next pass emits the dot without reading a label byte,
                    // and the increment then brings the index to 0.
                    labelByteIndex = -1;
                }
                // A negative result means the domain sorts before this rule, so the search
                // continues below mid; a positive one continues after ruleEnd.
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        low = ruleEnd + 1;
                        continue;
                    }
                    // With equal bytes so far, the leftover lengths decide: more domain bytes left
                    // sorts after the rule, fewer sorts before it, and equal means an exact match.
                    int ruleBytesLeft = ruleLength - ruleByteIndex;
                    int labelBytesLeft = domainLabels[currentLabel].size() - labelByteIndex;
                    for (int i = currentLabel + 1; i < domainLabels.length; i++) {
                        labelBytesLeft += domainLabels[i].size();
                    }
                    if (labelBytesLeft >= ruleBytesLeft) {
                        if (labelBytesLeft <= ruleBytesLeft) {
                            return rules.substring(ruleStart, ruleLength + ruleStart).string(Charsets.UTF_8);
                        }
                        low = ruleEnd + 1;
                        continue;
                    }
                }
                high = mid;
            }
            return null;
        }

        public final PublicSuffixDatabase getInstance() {
            return PublicSuffixDatabase.getInstance();
        }
    }

    public static final PublicSuffixDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Takes labels left to right, e.g. ["www","example","co","uk"], and returns the winning rule
     * split on '.'.
     */
    public final List<String> findMatchingRule(List<String> list) {
        this.publicSuffixList.load();
        int labelCount = list.size();
        ByteString[] labels = new ByteString[labelCount];
        for (int i = 0; i < labelCount; i++) {
            labels[i] = ByteString.Companion.encodeUtf8(list.get(i));
        }
        String exactMatch = null;
        // Starting at i = 0 tries the longest suffix first, so the first hit is the longest exact
        // rule.
        for (int i = 0; i < labelCount; i++) {
            exactMatch = Companion.access$search(Companion, this.publicSuffixList.getRules(), labels, i);
            if (exactMatch != null) {
                break;
            }
        }
        String wildcardMatch = null;
        if (labelCount > 1) {
            ByteString[] wildcardLabels = labels.clone();
            int wildcardCount = wildcardLabels.length - 1;
            // Each pass turns one more leading label into "*" and searches from it, e.g. for
            // ["a","b","ck"] it tries "*.b.ck" then "*.ck". The last label is never replaced, so
            // "*" alone is not searched.
            for (int i = 0; i < wildcardCount; i++) {
                wildcardLabels[i] = WILDCARD_LABEL;
                wildcardMatch = Companion.access$search(Companion, this.publicSuffixList.getRules(), wildcardLabels, i);
                if (wildcardMatch != null) {
                    break;
                }
            }
        }
        // Exceptions are only looked up once a wildcard rule matched.
        String exception = null;
        if (wildcardMatch != null) {
            int exceptionCount = labelCount - 1;
            // The last label on its own is not tried as an exception.
            for (int i = 0; i < exceptionCount; i++) {
                String match = Companion.access$search(Companion, this.publicSuffixList.getExceptions(), labels, i);
                if (match != null) {
                    exception = match;
                    break;
                }
            }
        }
        if (exception != null) {
            // The "!" prefix marks the result as an exception rule for getEffectiveTldPlusOne.
            return StringsKt.split("!" + exception, new char[]{'.'}, false, 0);
        }
        if (exactMatch == null && wildcardMatch == null) {
            // No rule matched, so the single-label "*" applies and the last label is taken as the
            // suffix.
            return DEFAULT_RULE;
        }
        List<String> exactRule = exactMatch != null ? StringsKt.split(exactMatch, new char[]{'.'}, false, 0) : null;
        if (exactRule == null) {
            exactRule = CollectionsKt.emptyList();
        }
        List<String> wildcardRule = wildcardMatch != null ? StringsKt.split(wildcardMatch, new char[]{'.'}, false, 0) : null;
        if (wildcardRule == null) {
            wildcardRule = CollectionsKt.emptyList();
        }
        // The longer rule wins; on equal length the wildcard rule is returned.
        if (exactRule.size() > wildcardRule.size()) {
            return exactRule;
        }
        return wildcardRule;
    }

    public final String getEffectiveTldPlusOne(String domain) {
        int labelCount;
        int ruleLength;
        String domainUtf8 = IDN.toUnicode(domain);
        List<String> domainLabels = splitDomain(domainUtf8);
        List<String> rule = findMatchingRule(domainLabels);
        if (domainLabels.size() == rule.size() && rule.get(0).charAt(0) != '!') {
            return null;
        }
        // A rule starting with '!' is an exception rule.
        if (rule.get(0).charAt(0) == '!') {
            labelCount = domainLabels.size();
            ruleLength = rule.size();
        } else {
            labelCount = domainLabels.size();
            ruleLength = rule.size() + 1;
        }
        return SequencesKt.joinToString(SequencesKt.drop(CollectionsKt.asSequence(splitDomain(domain)), labelCount - ruleLength), ".", "", "", -1, "...", null);
    }

    /**
     * Drops one trailing empty label, so "example.com." gives ["example","com"]; other empty
     * labels stay.
     */
    public final List<String> splitDomain(String str) {
        List<String> labels = StringsKt.split(str, new char[]{'.'}, false, 0);
        if (Intrinsics.areEqual(CollectionsKt.last(labels), "")) {
            return CollectionsKt.dropLast(labels, 1);
        }
        return labels;
    }
}
