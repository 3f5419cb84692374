/*
 * Shows a titled list built from the list_to_edit_selection array and opens an editing activity
 * for the tapped row. Most rows start SelectionFromFileListActivity with a fixed parameter id in
 * the "parameterID" extra. Row 3 starts AffiliationFromFileListActivity instead. The case indexes
 * must follow the order of entries in the array resource.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import parameterlists.AffiliationFromFileListActivity;
import parameterlists.SelectionFromFileListActivity;

import si.melnerix.apat.R;

public class EditListsDialogFragment extends DialogFragment {




    public EditListsDialogFragment()
    {

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a reference for the builder for AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setTitle(R.string.edit_lists)
                .setItems(R.array.list_to_edit_selection,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row's 0-based index in the array. An index
                                // above 5 matches no case, so nothing opens. The AlertDialog
                                // closes itself after an item tap.
                                switch (which) {
                                    case 0:
                                        // These ids are passed unchanged as the "parameterID" int
                                        // extra.
                                        openSelectionList(195);
                                        break;
                                    case 1:
                                        openSelectionList(194);
                                        break;
                                    case 2:
                                        openSelectionList(212);
                                        break;
                                    case 3: // Affiliation
                                        openAffiliationList(0);
                                        break;
                                    case 4:
                                        openSelectionList(308);
                                        break;
                                    case 5:
                                        openSelectionList(331);
                                        break;
                                }
                            }
                        });

        return builder.create();
    }

    /**
     * Uses requireActivity(), so it must only run while the fragment is attached to an activity.
     */
    public void openSelectionList(int f_parameter_id ) {
        Intent i = new Intent(requireActivity(), SelectionFromFileListActivity.class);
        i.putExtra("parameterID", f_parameter_id);
        startActivity(i);
    }

    /**
     * Starts the activity with no extras.
     */
    public void openAffiliationList(int f_parameter_id) {
        Intent i = new Intent(requireActivity(), AffiliationFromFileListActivity.class);
        startActivity(i);
    }
}
