/*
 * Boots the app under Robolectric for this test and the others. startApp grants storage
 * permissions, sets up MainActivity and then pumps the main looper until the launcher finishes.
 * The test checks that the shipped PAT parameters and measurements are loaded and that the
 * dashboard is the next activity started.
 */
package si.melnerix.apat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dashboard.DashboardActivity;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Boots the launcher activity and waits until the data load has finished. */
    public static ActivityController<MainActivity> startApp() throws InterruptedException {
        // Granted before setup, so the launcher already has storage access when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        long deadline = System.currentTimeMillis() + 60_000;
        // The launcher finishing is taken as the sign that loading is done. After 60 s the
        // controller is returned anyway, and the callers' own assertions catch a load that did not
        // finish.
        while (!controller.get().isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return controller;
    }

    @Test
    public void startLoadsTheShippedDataAndOpensTheDashboard() throws Exception {
        ActivityController<MainActivity> controller = startApp();

        assertTrue(PatApplication.isDataLoaded());
        assertFalse(InterLayerBase.getInterLayer().getDataBaseParametersForPAT().isEmpty());
        assertFalse(InterLayerBase.getInterLayer().getMeasurementsForPAT().isEmpty());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }
}
