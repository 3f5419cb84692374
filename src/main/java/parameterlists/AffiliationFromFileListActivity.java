/*
 * Shows the stored from-file affiliations of file 0 in a list and lets the values of each one be
 * edited in a dialog. onCreate loads the collection from the interlayer, or uses an empty one if
 * there is none, and hands that same object to the adapter, so the activity and adapter share it.
 * After an edit is saved, openAffiliationEditor refills that object in place and notifies the
 * adapter, so the list shows what is now stored.
 */
package parameterlists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.fileimport.AffiliationFromFileAdapter;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFile;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFileValue;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationsFromFile;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.R;

/**
 * Lists the affiliations of affiliation file 0 (the one the parameters form offers). A row can be
 * deleted, or tapped to edit its values.
 */
public class AffiliationFromFileListActivity extends AppCompatActivity {
    /**
     * The file id is passed both to the interlayer lookups and to the adapter, so they all read
     * the same file's entries.
     */
    public static final int AFFILIATION_FILE_ID = 0;

    /**
     * Shared with the adapter, so it must stay the same object: the editor clears and refills it
     * rather than assigning a new collection.
     */
    public AffiliationsFromFile affiliations;
    public AffiliationFromFileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "1" is passed here and again in the reload after an edit; the two calls must match, or
        // the list would show a different set after saving.
        affiliations = InterLayerBase.getInterLayer().getAffiliationsFromFile("1", AFFILIATION_FILE_ID);
        // A non-null empty collection keeps the editor's size check and the later clear and addAll
        // working.
        if (affiliations == null) {
            // no from-file database yet
            affiliations = new AffiliationsFromFile();
        }
        adapter = new AffiliationFromFileAdapter(this, affiliations, AFFILIATION_FILE_ID);

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
        setTitle(R.string.edit_lists);
    }

    /**
     * Shows the values of the affiliation at position for editing. The edited affiliation replaces
     * the stored one.
     */
    public void openAffiliationEditor(int mode, final int position) {
        // Out-of-range positions are ignored, so position 3 in a list of 3 entries does nothing
        // instead of throwing.
        if (position < 0 || position >= affiliations.size()) {
            return;
        }
        final AffiliationFromFile affiliation = affiliations.get(position);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 0, 30, 0);
        // There is one field per value, in value-list order, and the OK handler pairs them back by
        // index, so the text of field i becomes value i.
        final List<EditText> inputs = new ArrayList<>();
        for (AffiliationFromFileValue value : affiliation.getValueList()) {
            EditText input = new EditText(this);
            input.setText(value.getAttributeValue());
            layout.addView(input);
            inputs.add(input);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.edit_lists);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The new affiliation keeps the family and parameter ids; only the texts come from
                // the fields.
                AffiliationFromFile edited = new AffiliationFromFile(affiliation.getParameterFamilyId(), affiliation.getParameterId());
                int i = 0;
                // Walks the original value list again so that attribute ids line up with the
                // fields by index: for values [A, B], A keeps its own attribute id and takes the
                // text of field 0.
                for (AffiliationFromFileValue value : affiliation.getValueList()) {
                    AffiliationFromFileValue newValue = new AffiliationFromFileValue(value.getAttributeId(), inputs.get(i).getText().toString());
                    edited.addValue(newValue);
                    i++;
                }
                // Deleting and then adding replaces the stored entry, and the list is then read
                // back from the store rather than patched locally.
                InterLayerBase.getInterLayer().deleteAffiliationFromFile(affiliation);
                InterLayerBase.getInterLayer().addAffiliationFromFile(edited);
                AffiliationsFromFile data = InterLayerBase.getInterLayer().getAffiliationsFromFile("1", AFFILIATION_FILE_ID);
                // Refilled in place so the adapter, which holds this same object, sees the new
                // contents; a null reload leaves the list empty.
                affiliations.clear();
                if (data != null) {
                    affiliations.addAll(data);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Cancel has no listener, so the dialog closes and nothing is stored.
        builder.setNegativeButton(getString(R.string.Cancel), null);
        builder.show();
    }
}
