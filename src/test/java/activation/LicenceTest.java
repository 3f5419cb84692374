package activation;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Test
    public void noLicenceKeyIsAccepted() {
        assertFalse(ActivatedDevicesActivity.verifyLicence("23050123", "1234567890"));
        // Not a number: rejected before the library is asked.
        assertFalse(ActivatedDevicesActivity.verifyLicence("23050123", "12-34-56"));
    }
}
