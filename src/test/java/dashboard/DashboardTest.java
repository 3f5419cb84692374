/*
 * Robolectric tests that build the dashboard activity, press one of its buttons and check where
 * that leads: either a dialog fragment looked up by its tag, or the intent the shadow recorded.
 * When an intent is recorded, the next activity is built from it so its own setup runs with the
 * intent's extras. The projects and edit-lists tests call StartTest.startApp before building the
 * dashboard.
 */
package dashboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import preferences.SettingsActivityEU;

import si.melnerix.apat.R;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void aboutOpensTheAboutDialogWithTheCopyright() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.dashboard_about).performClick();
        // The click can leave posted work on the main looper; idling runs it, so the "about"
        // fragment and its dialog exist before the lookup.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment about = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("about");
        assertTrue(about.getDialog().isShowing());
        TextView copyright = about.getDialog().findViewById(R.id.copyright);
        // The expected year comes from Calendar at run time, so the check follows the clock
        // instead of a fixed year.
        assertTrue(copyright.getText().toString().contains(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))));
    }

    @Test
    public void settingsOpensTheSettingsScreen() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.dashboard_settings).performClick();

        // getNextStartedActivity only returns the intent the click recorded; nothing was started
        // by it.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(SettingsActivityEU.class.getName()));
        // No assertion follows: the test passes as long as the settings activity sets up from that
        // intent without throwing.
        Robolectric.buildActivity(SettingsActivityEU.class, next).setup();
    }

    @Test
    public void projectsOpensTheProjectShellWithItsTreePage() throws Exception {
        si.melnerix.apat.StartTest.startApp();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.dashboard_projects).performClick();

        Intent next = shadowOf(dashboard).getNextStartedActivity();
        si.melnerix.apat.MainPagerActivity shell =
                Robolectric.buildActivity(si.melnerix.apat.MainPagerActivity.class, next).setup().get();
        // Idling lets the shell attach its fragments before the stream searches them for the tree
        // view fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shell.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof mmo.base.treeviewFragment));
    }

    @Test
    public void editListsOpensTheChosenParameterList() throws Exception {
        si.melnerix.apat.StartTest.startApp();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.dashboard_edit_lists).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.AlertDialog lists = (android.app.AlertDialog) ((DialogFragment) dashboard
                .getSupportFragmentManager().findFragmentByTag("edit_lists")).getDialog();
        // The click picks the second row of the list dialog; getIntExtra defaults to 0, so a
        // missing extra fails the check against 194.
        shadowOf(lists.getListView()).performItemClick(1);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(parameterlists.SelectionFromFileListActivity.class.getName()));
        assertTrue(next.getIntExtra("parameterID", 0) == 194);
        Robolectric.buildActivity(parameterlists.SelectionFromFileListActivity.class, next).setup();
    }
}
