/*
 * Lists the visible values of one parameter, found by the "parameterID" extra, and offers an
 * options-menu entry that removes the checked rows through the adapter. After each delete attempt
 * the adapter is told to reload, whether the delete succeeded or not.
 */
package parameterlists;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.fileimport.SelectionFromFileAdapter;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.R;

/**
 * Lists the user-added values of the parameter given by the "parameterID" extra. Each row can be
 * deleted; the checked rows are deleted from the options menu.
 */
public class SelectionFromFileListActivity extends AppCompatActivity {
    /**
     * This id identifies the delete entry when onOptionsItemSelected is called.
     */
    private static final int MENU_DELETE_SELECTED = 1;

    public SelectionFromFileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives id 0, which is then looked up like any other id.
        int parameterId = getIntent().getIntExtra("parameterID", 0);

        // Copied into a new list so the adapter works on its own list, not on the collection
        // returned by getVisibleValues.
        List items = new ArrayList(InterLayerBase.getInterLayer().getDataBaseParametersForPAT().getById(parameterId).getVisibleValues());
        adapter = new SelectionFromFileAdapter(this, items, parameterId);

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
        setTitle(R.string.edit_lists);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DELETE_SELECTED, Menu.NONE, R.string.delete_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DELETE_SELECTED) {
            // A false result shows an error toast, but the list is reloaded either way so it
            // matches whatever was actually deleted.
            if (!adapter.deleteSelected()) {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            }
            adapter.reloadItems();
            return true;
        }
        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
