package app.dialog2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import si.melnerix.apat.R;

public class AboutDialogFragment extends DialogFragment {

    public AboutDialogFragment() {}

    public static AboutDialogFragment newInstance() {
        return new AboutDialogFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle runs in onCreate because the style only applies to a dialog window created
        // after the call.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.noTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Get the view for about dialog
        View rootView = inflater.inflate(R.layout.about_fragment_dialog, container, false);
        //Set dialog title
        getDialog().setTitle(R.string.about_dialog_title);

        //Set up OK button
        final Button okButton = (Button) rootView.findViewById(R.id.dialog_ok_button);
        okButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Close dialog
                getDialog().dismiss();
            }
        });
        /*Set database Version number*/
        TextView databaseVersion = (TextView) rootView.findViewById(R.id.database_version_tv);
        databaseVersion.setText(getString(R.string.database_version_value));

        TextView versionName = (TextView) rootView.findViewById(R.id.about_dialog_version);
        TextView versionHash = (TextView) rootView.findViewById(R.id.git_hash);
        TextView versionBranch = (TextView) rootView.findViewById(R.id.git_branch);
        TextView copyright = (TextView) rootView.findViewById(R.id.copyright);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        String y  = String.format(getString(R.string.copyright),year);
        copyright.setText(y);
        String xv;
        try {
            // Looks up this app's own PackageInfo. Flags 0 asks for no extra data, and only
            // versionName is read.
            xv = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(),0).versionName;
            String v = getString(R.string.version) + ":" + xv;
            versionName.setText(v);
            // append keeps any text the layout already placed in these views and adds the fixed
            // value after it.
            versionBranch.append("develop");
            versionHash.append("45f14cfc4f842a8b");
        } catch (PackageManager.NameNotFoundException exception) {

            // If the lookup fails, the version, branch and hash views keep their layout text, and
            // the dialog is still returned normally.
            exception.printStackTrace();
        }

        return rootView;
    }


}
