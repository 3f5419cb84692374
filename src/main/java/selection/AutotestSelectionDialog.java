package selection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import autotest.AutotestEntries;
import autotest.storage.AutotestDatabase;
import si.melnerix.apat.R;

/**
 * Lists the custom autotests of one instrument table and hands the chosen one to the target
 * fragment as the "custom_autotest" extra of a RESULT_OK onActivityResult call.
 */
public class AutotestSelectionDialog extends DialogFragment {

    /**
     * @param instrument   86 for the Delta table, 22 for the Sigma tables
     * @param welding      with instrument 22, list the Sigma welding table
     * @param returnResult pass the chosen autotest to the target fragment
     */
    public static AutotestSelectionDialog newInstance(int instrument, boolean welding, boolean returnResult) {
        AutotestSelectionDialog dialog = new AutotestSelectionDialog();
        Bundle args = new Bundle();
        args.putInt("instrument", instrument);
        args.putBoolean("welding", welding);
        args.putBoolean("returnResult", returnResult);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The autotest table (an AutotestDatabase product) the arguments select.
     */
    public static String tableFor(int instrument, boolean welding) {
        if (instrument == 22) {
            return welding ? "SIGMA_WELDING" : "SIGMA";
        }
        return "DELTA";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final String table = tableFor(args.getInt("instrument"), args.getBoolean("welding"));
        final boolean returnResult = args.getBoolean("returnResult");
        final List<AutotestEntries> entries = loadEntries(table);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.autotest_editor);
        if (entries.isEmpty()) {
            builder.setMessage(R.string.no_custom_autotests);
        } else {
            CharSequence[] names = new CharSequence[entries.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = entries.get(i).name;
            }
            builder.setItems(names, (dialog, which) -> {
                Fragment target = getTargetFragment();
                if (returnResult && target != null) {
                    Intent data = new Intent();
                    data.putExtra("custom_autotest", entries.get(which));
                    target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                }
                dismiss();
            });
        }
        builder.setNegativeButton(R.string.cancel_text, (dialog, which) -> dismiss());
        return builder.create();
    }

    /**
     * Reads every autotest of the table; each entry keeps the table as its standard.
     */
    public final List<AutotestEntries> loadEntries(String table) {
        List<AutotestEntries> entries = new ArrayList<>();
        AutotestDatabase database = new AutotestDatabase(requireContext());
        if (!database.openDB()) {
            return entries;
        }
        Cursor cursor = database.getAllItemsCursor(table);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                do {
                    AutotestEntries entry = new AutotestEntries(
                            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("name")),
                            cursor.getString(cursor.getColumnIndexOrThrow("autotest_data")),
                            "");
                    entry.standard = table;
                    entries.add(entry);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.closeDB();
        return entries;
    }
}
