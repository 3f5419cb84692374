package publicsuffix;

import fd.m_2;
import fd.n_2;
import fd.v_2;

import java.net.IDN;
import java.util.List;

import sd.l_2;

import app.codec.g_2;

import xd.i_2;

import yd.z_2;

import ze.h_2;

public final class PublicSuffixDatabase {
    public static final Companion Companion = new Companion(null);
    public static final PublicSuffixDatabase INSTANCE = new PublicSuffixDatabase(PublicSuffixListKt.createDefault(PublicSuffixList.Companion));
    public static final g_2 WILDCARD_LABEL = g_2.h.d((byte) 42);
    public static final List<String> DEFAULT_RULE = m_2.d("*");
    public final PublicSuffixList publicSuffixList;

    public PublicSuffixDatabase(PublicSuffixList publicSuffixList) {
        this.publicSuffixList = publicSuffixList;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(sd.g_2 constructorMarker) {
            this();
        }

        public static final String access$search(Companion companion, g_2 rules, g_2[] domainLabels, int labelIndex) {
            return companion.search(rules, domainLabels, labelIndex);
        }

        // Binary search over the '\n'-separated rules, comparing them with the labels joined by '.'.
        public final String search(g_2 rules, g_2[] domainLabels, int labelIndex) {
            int high = rules.size();
            int low = 0;
            while (low < high) {
                int mid;
                for (mid = (low + high) / 2; mid > -1 && rules.h(mid) != 10; mid--) {
                }
                int ruleStart = mid + 1;
                int offset = 1;
                while (rules.h(ruleStart + offset) != 10) {
                    offset++;
                }
                int ruleEnd = ruleStart + offset;
                int ruleLength = ruleEnd - ruleStart;
                boolean expectDot = false;
                int currentLabel = labelIndex;
                int labelByteIndex = 0;
                int ruleByteIndex = 0;
                int compareResult;
                while (true) {
                    int labelByte;
                    if (expectDot) {
                        labelByte = 46;
                        expectDot = false;
                    } else {
                        labelByte = h_2.b(domainLabels[currentLabel].h(labelByteIndex), 255);
                    }
                    compareResult = labelByte - h_2.b(rules.h(ruleStart + ruleByteIndex), 255);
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
                    labelByteIndex = -1;
                }
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        low = ruleEnd + 1;
                        continue;
                    }
                    int ruleBytesLeft = ruleLength - ruleByteIndex;
                    int labelBytesLeft = domainLabels[currentLabel].size() - labelByteIndex;
                    for (int i = currentLabel + 1; i < domainLabels.length; i++) {
                        labelBytesLeft += domainLabels[i].size();
                    }
                    if (labelBytesLeft >= ruleBytesLeft) {
                        if (labelBytesLeft <= ruleBytesLeft) {
                            return rules.X(ruleStart, ruleLength + ruleStart).V(yd.c_2.b);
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

    public final List<String> findMatchingRule(List<String> list) {
        this.publicSuffixList.load();
        int labelCount = list.size();
        g_2[] labels = new g_2[labelCount];
        for (int i = 0; i < labelCount; i++) {
            labels[i] = g_2.h.c(list.get(i));
        }
        String exactMatch = null;
        for (int i = 0; i < labelCount; i++) {
            exactMatch = Companion.access$search(Companion, this.publicSuffixList.getRules(), labels, i);
            if (exactMatch != null) {
                break;
            }
        }
        String wildcardMatch = null;
        if (labelCount > 1) {
            g_2[] wildcardLabels = labels.clone();
            int wildcardCount = wildcardLabels.length - 1;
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
            for (int i = 0; i < exceptionCount; i++) {
                String match = Companion.access$search(Companion, this.publicSuffixList.getExceptions(), labels, i);
                if (match != null) {
                    exception = match;
                    break;
                }
            }
        }
        if (exception != null) {
            return z_2.x0("!" + exception, new char[0], false, 0, 6, null);
        }
        if (exactMatch == null && wildcardMatch == null) {
            return DEFAULT_RULE;
        }
        List<String> exactRule = exactMatch != null ? z_2.x0(exactMatch, new char[0], false, 0, 6, null) : null;
        if (exactRule == null) {
            exactRule = n_2.k();
        }
        List<String> wildcardRule = wildcardMatch != null ? z_2.x0(wildcardMatch, new char[0], false, 0, 6, null) : null;
        if (wildcardRule == null) {
            wildcardRule = n_2.k();
        }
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
        return i_2.g(i_2.d(v_2.B(splitDomain(domain)), labelCount - ruleLength), ".", null, null, 0, null, null, 62, null);
    }

    public final List<String> splitDomain(String str) {
        List<String> labels = z_2.x0(str, new char[0], false, 0, 6, null);
        if (l_2.a(v_2.R(labels), "")) {
            return v_2.E(labels, 1);
        }
        return labels;
    }
}
