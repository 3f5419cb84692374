/*
 * Builds random identifier strings from java.util.UUID output: randomId joins dash-free UUIDs and
 * samples characters from them, and randomPrefixedUuid puts "A" in front of one dashed UUID.
 */
package app.util2;

import java.util.Random;
import java.util.UUID;

public abstract class IdGenerator {

    public static String randomId(int length) {
        String id = UUID.randomUUID().toString();
        id = id.replace("-", "");

        while (id.length() < length) {
            String s = UUID.randomUUID().toString();
            s = s.replace("-", "");
            id += s;
        }

        // Example: for length 10, one UUID gives 32 hex characters, so 9 are sampled with
        // replacement and the result is "A" plus 9 characters. For length 32 the string already
        // matches, so it is returned with no "A".
        Random random = new Random(System.currentTimeMillis());

        if (id.length() > length) {
            String randLength = "";

            while (randLength.length() < length - 1) {
                randLength += id.charAt(random.nextInt(id.length()));
            }

            id = "A" + randLength;
        }

        return id;
    }

    public static String randomPrefixedUuid() {
        String prefix = "A";
        String uuid = UUID.randomUUID().toString();

        return prefix + uuid;
    }
}
