/*
 * Walks the app screen by screen by following each intent the current activity starts. An intent
 * that names a component is built and set up as the next activity, and one that names none is only
 * printed. The walk ends at the project shell, where showProject saves and opens a project and
 * steps through its pages. show renders the decor view into a fixed 1080x1920 bitmap, saves it as
 * a numbered PNG in a screens folder under the working directory, and printTexts walks the view
 * tree printing each visible non-empty text.
 */
package si.melnerix.apat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program in its host here: the launcher MainActivity with the real PatApplication,
 * then each screen it opens. Writes a PNG of each screen into target/screens and prints its texts.
 * Run: mvn -B -ntp test -Dtest=ProgramRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramRun {

    @Test
    public void run() throws Exception {
        Activity current = StartTest.startApp().get();
        // Idling the main looper runs the posted work, so the first screen has its content before
        // it is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int screen = 1;
        show(screen++, current);
        Intent next = shadowOf(current).getNextStartedActivity();
        while (next != null) {
            // An intent with no component names no class that could be loaded here, so it is only
            // logged and the walk moves on.
            if (next.getComponent() == null) {
                System.out.println("INTENT " + next.getAction() + " (outside the app)");
            } else {
                // The activity class is loaded by name and the intent is passed to it, so the new
                // activity is built with that intent and its extras.
                current = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                show(screen++, current);
            }
            next = shadowOf(current).getNextStartedActivity();
            // Once the shell is reached, the intents it has started are drained and printed, the
            // project screens are captured, and the loop ends.
            if (current instanceof MainPagerActivity) {
                for (; next != null; next = shadowOf(current).getNextStartedActivity()) {
                    System.out.println("INTENT " + next + " (from the shell)");
                }
                screen = showProject((MainPagerActivity) current, screen);
                break;
            }
            if (next == null && current instanceof dashboard.DashboardActivity) {
                // The dashboard waits for a choice: go on into the project shell.
                current.findViewById(R.id.dashboard_projects).performClick();
                next = shadowOf(current).getNextStartedActivity();
            }
        }
    }

    /**
     * In the project shell: opens a saved project from the tree page's menu (answering the file
     * picker), selects an appliance and shows the tree page and each tab.
     */
    private static int showProject(MainPagerActivity shell, int screen) throws Exception {
        String projects = storage.StorageUtils.getPath(si.melnerix.aPATInterLayerLibrary.InterLayerBase.getContext(),
                si.melnerix.aPATInterLayerLibrary.InterLayerBase.PROJECT_DIRECTORY, true);
        si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject project =
                si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject.CreateNew("Workshop", projects);
        // Four elements are saved: the site with parent "-1" and three under site-1. Four is the
        // node count the wait below looks for in the tree.
        project.get_baseStructureList().add(mmo.base.Shell.element("site-1", 36, "Workshop", "-1"));
        project.get_baseStructureList().add(mmo.base.Shell.element("room-1", 37, "Bench", "site-1"));
        project.get_baseStructureList().add(mmo.base.Shell.element("guid-1", 42, "Kettle", "site-1"));
        project.get_baseStructureList().add(mmo.base.Shell.element("guid-2", 42, "Drill", "site-1"));
        project.saveProject();

        // The project is opened through the tree menu, which starts a picker for a result; the
        // test answers that request directly with the project's name and folder.
        shadowOf(shell).clickMenuItem(R.id.tree_menu_open_project);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(shell).peekNextStartedActivityForResult();
        shadowOf(shell).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("projectGuidName", "Workshop").putExtra("projectDir", projects + "/Workshop"));
        // The tree fills later, so the main looper is idled in 20 ms steps until the tree holds at
        // least four nodes or 30 s pass; a timeout does not fail the run and the screens are
        // captured anyway.
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline && (mmo.base.treeviewFragment.getStructureTree() == null
                || mmo.base.treeviewFragment.getStructureTree().getNodeList().size() < 4)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Shell's static shell field is pointed at this activity before select and page are
        // called.
        mmo.base.Shell.shell = shell;
        mmo.base.Shell.select("Kettle");
        show(screen++, shell);
        // Pages 1 to 3 follow the first capture, each taking the next screen number; the returned
        // number lets the caller continue the count.
        for (int page = 1; page <= 3; page++) {
            mmo.base.Shell.page(page);
            show(screen++, shell);
        }
        return screen;
    }

    private static void show(int number, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact measure specs force a 1080x1920 layout, so the view fills the bitmap whatever
        // screen size the host reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("user.dir"), "screens");
        dir.mkdirs();
        String name = activity.getClass().getSimpleName();
        if (activity instanceof MainPagerActivity) {
            androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.pager);
            // The current page title is added to the file name, so each page of the shell gets a
            // distinct PNG.
            if (pager != null && pager.getAdapter() != null) name += "-" + pager.getAdapter().getPageTitle(pager.getCurrentItem());
        }
        File png = new File(dir, number + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + activity.getClass().getName() + " -> " + png);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown leaves out texts in hidden views or under hidden parents.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
