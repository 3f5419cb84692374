/*
 * Checks the project shell's tree page. One test writes a saved project, opens MainPagerActivity
 * on it by name and polls the laid-out window until the Kettle text appears. The other opens a
 * project through Shell and ticks tree items to see which stay checked.
 */
package mmo.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.result.StructureResultHelper;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.ProjectFileTest;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.StartTest;
import standin.instrument.InstrumentJobsTest;
import storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class TreePageTest {

    /**
     * Depth-first search from view for any TextView whose text contains the string.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aProjectOpenedInTheShellShowsItsTree() throws Exception {
        StartTest.startApp();
        String projects = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
        // The project is written under the projects directory first, so the "project_to_open"
        // extra names a saved project.
        ProjectFileTest.savedProject(projects, "site");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainPagerActivity.class)
                .putExtra("project_to_open", "site");
        MainPagerActivity shell = Robolectric.buildActivity(MainPagerActivity.class, open).setup().get();
        View root = shell.getWindow().getDecorView();
        // The tree may appear only after several looper passes. The loop therefore idles, lays out
        // and checks every 20 ms until the tree shows or 30 seconds pass.
        long deadline = System.currentTimeMillis() + 30_000;
        boolean shown = false;
        while (!shown && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Measuring and laying out the decor view at a fixed 1080×1920 gives the views a size,
            // so adapter-backed rows get created and shows can find them.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            shown = shows(root, "Kettle");
            Thread.sleep(20);
        }
        assertTrue(shown);
    }

    @Test
    public void tickingASiteOverATickedApplianceClearsTheTicks() throws Exception {
        // The finally block closes the shell even when an assertion fails, since this class has no
        // @After method.
        try {
            MainPagerActivity shell = Shell.open("ticks");
            StructureResultHelper kettle = InstrumentJobsTest.tapInTree(shell, "Kettle", true);
            assertTrue(shell.getCheckedItems().contains(kettle));

            // Room, the Site's first child, was never ticked; Kettle is cleared all the same.
            InstrumentJobsTest.tapInTree(shell, "Site", true);
            // The checked items are the assertion message, so a failure shows which ones stayed
            // ticked.
            assertTrue(shell.getCheckedItems().toString(), shell.getCheckedItems().isEmpty());
        } finally {
            Shell.close();
        }
    }
}
