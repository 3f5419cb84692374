/*
 * Checks the two label settings screens. It answers their document pickers with generated black
 * pictures and reads the ZPL logo files they write. It then checks the label choices and captions
 * they keep in the "apat" preferences. picture writes the image, pick hands it to the screen as
 * the picked document, and waitFor polls because the ZPL file appears only after some time.
 */
package printers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;
import storage.StorageUtils;

/** The label settings screens turn picked pictures into ZPL logos and keep the label settings. */
@RunWith(RobolectricTestRunner.class)
public class LabelSettingsTest {

    /** A black picture of the given size, as a file the document picker could hand back. */
    private static Uri picture(int width, int height) throws Exception {
        // Every pixel is black, so each byte of image data has all bits set, and this is why the
        // expected ZPL data starts with "FFFF".
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        // Every call writes the same cache file, so a later picture replaces an earlier one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the screen's document picker with the picture. */
    private static void pick(Activity screen, int button, Uri picture) {
        screen.findViewById(button).performClick();
        // The request must be an ACTION_OPEN_DOCUMENT before the picture's Uri is returned as its
        // data.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private static String text(File file) throws Exception {
        // A missing file reads as "", so the polling checks can run before the logo is written.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII) : "";
    }

    /**
     * Polls for up to 20 seconds, idles once more and returns the final check instead of failing,
     * so the caller's assert can add its own message.
     */
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.call();
    }

    private static File logo(String name) {
        return new File(StorageUtils.getDirectoryPath(InterLayerBase.getContext(), InterLayerBase.LOGO_DIRECTORY, true), name);
    }

    @Test
    public void theP4tScreenConvertsRotatesAndClearsThePassLogoAndKeepsTheLayout() throws Exception {
        StartTest.startApp();
        SharedPreferences apat = RuntimeEnvironment.getApplication().getSharedPreferences("apat", Context.MODE_PRIVATE);
        P4TsettingsActivity screen = Robolectric.buildActivity(P4TsettingsActivity.class).setup().get();

        pick(screen, R.id.button_pass_logo, picture(120, 60));
        File zpl = logo("custlogo.zpl");
        // In the ~DG header, the numbers are total bytes and bytes per row. At 8 pixels per byte,
        // 120 pixels give 15 bytes a row, and 15 × 60 rows = 900.
        assertTrue(waitFor(() -> text(zpl).startsWith("~DGR:custlogo.grf,900,15,FFFF")));
        assertTrue(logo("custlogo.png").exists());

        screen.findViewById(R.id.rotate_button).performClick();
        // Rotated, the image is 60 wide and 120 high. 60 pixels need 7.5 bytes, rounded up to 8 a
        // row, and 8 × 120 = 960.
        assertTrue(text(zpl), waitFor(() -> text(zpl).startsWith("~DGR:custlogo.grf,960,8,")));

        screen.findViewById(R.id.p4t_label_long).performClick();
        screen.findViewById(R.id.p4t_label_double).performClick();
        // The long layout is stored as orientation 1 and double printing as true, both in the
        // "apat" preferences.
        assertEquals(1, apat.getInt("label_orintation", 0));
        assertTrue(apat.getBoolean("label_double_print", false));

        screen.findViewById(R.id.button_clear_pass_logo).performClick();
        // Clearing removes both the ZPL file and the PNG kept beside it.
        assertFalse(zpl.exists());
        assertFalse(logo("custlogo.png").exists());
    }

    @Test
    public void theEuScreenConvertsTheFailLogoAndSavesAndRestoresTheCaptions() throws Exception {
        StartTest.startApp();
        SharedPreferences apat = RuntimeEnvironment.getApplication().getSharedPreferences("apat", Context.MODE_PRIVATE);
        EULabelSettingsActivity screen = Robolectric.buildActivity(EULabelSettingsActivity.class).setup().get();

        pick(screen, R.id.button_fail_logo, picture(80, 40));
        File zpl = logo("danger.zpl");
        // For 80 by 40 pixels, 80 / 8 gives 10 bytes a row, and 10 × 40 rows = 400.
        assertTrue(waitFor(() -> text(zpl).startsWith("~DGR:danger.grf,400,10,FFFF")));

        screen.findViewById(R.id.eu_label_custom).performClick();
        // The custom layout is stored as 4, and the default of 3 makes the check fail if nothing
        // was written.
        assertEquals(4, apat.getInt("eu_long_label_selection", 3));
        ((TextView) screen.findViewById(R.id.text_label_user)).setText("OPERATOR:");
        ((TextView) screen.findViewById(R.id.text_standard)).setText("TESTED TO VDE 0701");
        screen.findViewById(R.id.buttonSaveLabels).performClick();
        assertEquals("OPERATOR:", apat.getString("eu_long_label_user_table_text", null));

        // A screen built from scratch shows the saved captions, so they are loaded from
        // preferences during setup.
        EULabelSettingsActivity again = Robolectric.buildActivity(EULabelSettingsActivity.class).setup().get();
        assertEquals("OPERATOR:", ((TextView) again.findViewById(R.id.text_label_user)).getText().toString());
        assertEquals("TESTED TO VDE 0701", ((TextView) again.findViewById(R.id.text_standard)).getText().toString());

        again.findViewById(R.id.buttonRestoreLabels).performClick();
        // Restore puts the default captions back on screen and also writes them to preferences, as
        // the top table text shows.
        assertEquals("USER:", ((TextView) again.findViewById(R.id.text_label_user)).getText().toString());
        assertEquals("TESTED TO EN 50699", apat.getString("eu_long_label_top_table_text", null));
    }
}
