package activation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in, under the Robolectric host, for the native licence library (libCoLib) that is not in
 * the tree: it answers every serial and key without the valid-licence marker, so every licence is
 * refused. It stands for the activity's shadow as well, so it extends Robolectric's.
 */
@Implements(ActivatedDevicesActivity.class)
public class ShadowLicenceLibrary extends ShadowActivity {

    @Implementation
    protected static String COGeTest(String serialNumber, long key) {
        return "";
    }
}
