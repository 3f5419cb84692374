/*
 * Runs the drawer's name search in contains mode against the four-element project from Shell.open
 * and checks what the tree then marks. The filter's hits are read from the structure tree's
 * selected nodes, so clearing the query must both drop the filtered state and empty that
 * selection.
 */
package mmo.base;

import static mmo.base.Shell.click;
import static mmo.base.Shell.shell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import app.result.StructureResultHelper;
import si.melnerix.apat.R;

/** The drawer's search filters the tree; its reset shows the whole tree again. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @After
    public void closeShell() {
        Shell.close();
    }

    @Test
    public void theDrawerSearchFiltersTheTreeAndTheResetClearsIt() throws Exception {
        Shell.open("filter");
        ((RadioButton) shell.findViewById(R.id.containsRadioButton)).setChecked(true);
        ((EditText) shell.findViewById(R.id.search_name)).setText("ettl");
        click(R.id.search_filter_button);
        // Polls until the tree reports itself filtered; waitFor fails the test after 30 seconds.
        Shell.waitFor(() -> treeviewFragment.getStructureTree().isFiltered());

        List<String> hits = ((List<?>) treeviewFragment.getStructureTree().getSelectedNodes()).stream()
                .map(node -> ((StructureResultHelper) node).getName()).collect(Collectors.toList());
        assertEquals(List.of("Kettle"), hits);

        click(R.id.button_clear_query);
        assertFalse(treeviewFragment.getStructureTree().isFiltered());
        assertTrue(treeviewFragment.getStructureTree().getSelectedNodes().isEmpty());
    }
}
