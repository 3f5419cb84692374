/*
 * Derives the next name in a sequence by adding one to the number in a name and keeping its zero
 * padding.
 */
package app.measurements;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NameIncrementer {

    public static Pattern prefixedNumberPattern = Pattern.compile("^([a-zA-Z:_*'\\-+() ?]+)([0-9]+).*");
    public static Pattern leadingNumberPattern = Pattern.compile("^([0-9]+).*");
    public static Pattern trailingNumberPattern = Pattern.compile("(\\d+)(?!.*\\d)"); // last run of digits in the name


    /**
     * Uses the last run of digits, for example "Socket09" with "09" (width 2) gives 9+1=10 and
     * "Socket10"; "A99" gives "A100", because the width only pads and never truncates. A digit run
     * too large for an int returns "". A name without digits reaches incrementLeadingNumber, which
     * also finds none and returns the name unchanged.
     */
    public static String increment(String name) {

        //nodes that have a number in the name: increment the last one
        Matcher matcher = trailingNumberPattern.matcher(name);
        if (matcher.find()) {
            if (matcher.groupCount() >= 1) { //found
                String group = matcher.group(1);
                int groupLength = group.length();
                try {
                    int groupInt = Integer.parseInt(group) + 1;
                    return replaceLast(name, group, String.format("%0" + groupLength + "d", groupInt)); //edit 'name' and return
                } catch (NumberFormatException e) {
                    return "";
                }
            }
        } else //no digits in the name
            return incrementLeadingNumber(name);

        return name;
    }

    /**
     * Treats its second argument as plain text and replaces only its last occurrence. For the
     * trailing digit run that occurrence is the matched run itself, because no digits follow it.
     */
    public static String replaceLast(String text, String regex, String replacement) {
        int lastIndex = text.lastIndexOf(regex);
        if (lastIndex == -1) {
            return text;
        }
        return text.substring(0, lastIndex) + replacement
                + text.substring(lastIndex + regex.length());
    }



    /**
     * Replaces the whole name with the leading number plus one at the same width, so "007abc"
     * becomes "008" and the rest of the name is dropped.
     */
    public static String incrementLeadingNumber(String name) {
        Matcher leadingNumberMatcher = leadingNumberPattern.matcher(name);
        if (leadingNumberMatcher.find()) {
            if (leadingNumberMatcher.groupCount() != 1)
                return name;

            String numStr = leadingNumberMatcher.group(1);
            int numDigits = numStr.length();
            try {
                int numInt = Integer.parseInt(numStr) + 1;
                return String.format("%0" + numDigits + "d", numInt); //change and return
            } catch (NumberFormatException e) {
                return "";
            }
        }
        return name;
    }

}
