package activation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, under the Robolectric host, for the native licence library (libCoLib) that is not in
 * the tree: it answers every serial and key without the valid-licence marker, so every licence is
 * refused.
 */
@Implements(ActivatedDevicesActivity.class)
public class ShadowLicenceLibrary {

    @Implementation
    protected static String COGeTest(String serialNumber, long key) {
        return "";
    }
}
