/*
 * Shows a titled list dialog of autotest instrument choices and, on a tap, starts AutotestActivity
 * with intent extras describing the choice, then closes the dialog. The list labels come from a
 * string-array resource, so its order must match the index cases handled in the click listener.
 */
package app.autotest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import drateRex.AutotestActivity;
import si.melnerix.apat.R;

@SuppressWarnings("NullAway.Init")
public class AutotestDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.autotest_editor)
                .setItems(R.array.autotest_editor_instrument_list, new DialogInterface.OnClickListener() {
                    // which is the zero-based position in the string array; positions 0 and 1
                    // share instrument code 86 and positions 2 and 3 share code 22, differing only
                    // by the extra fwversion or welding extra, so reordering the array changes
                    // what each label launches.
                    public void onClick(DialogInterface dialog, int which) {
                        Intent drateRex = new Intent(getActivity(), AutotestActivity.class);

                        switch (which) {
                            case 0:
                                drateRex.putExtra("si.melnerix.autotest.selectedInstrument", 86);
                                startActivity(drateRex);
                                break;
                            case 1:
                                drateRex.putExtra("si.melnerix.autotest.selectedInstrument", 86);
                                drateRex.putExtra("si.melnerix.autotest.fwversion", 1.227);
                                startActivity(drateRex);
                                break;
                            case 2:
                                drateRex.putExtra("si.melnerix.autotest.selectedInstrument", 22);
                                startActivity(drateRex);
                                break;
                            case 3:
                                drateRex.putExtra("si.melnerix.autotest.selectedInstrument", 22);
                                drateRex.putExtra("si.melnerix.autotest.welding", true);
                                startActivity(drateRex);
                                break;

                            // A position beyond 3 launches nothing but still reaches the dismiss
                            // below.
                            default:
                                break;
                        }

                        getDialog().dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
