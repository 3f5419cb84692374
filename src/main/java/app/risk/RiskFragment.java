/*
 * Shows a dialog of seven spinners for the risk answers and recomputes the assessment whenever any
 * of them changes. onCreateView inflates the layout and registers this fragment as the listener on
 * every spinner. onItemSelected then reads all current selections, builds a RiskAssessment, shows
 * the looked-up intervals and risk in four text views, and sends the retest value to the target
 * fragment through onActivityResult. A target fragment therefore has to be set before any
 * selection event arrives.
 */
package app.risk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import si.melnerix.apat.R;

/**
 * Fragment for handling risk assessment analysis.
 */
public class RiskFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {
    public Spinner spinnerEquipment, spinnerUsage, spinnerClass, spinnerFrequency, spinnerProtection, spinnerParameters, spinnerTraining;
    public TextView inspectionTestingText, userChecksText, visualInspectionText, riskText;
    public View rootView = null;


    /**
     * Takes no arguments, so all input comes from the spinners.
     */
    public static RiskFragment newInstance(){
        return new RiskFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // style 1: no title
        setStyle(1, android.R.style.Theme_Holo_Light);
    }


    /**
     * Required constructor
     */
    public RiskFragment() {    }

    /**
     * Spinners and text views are looked up by id once here and kept in fields that onItemSelected
     * reads, so that method can only work after this one has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.riskassesmentlayout, container, false);
        spinnerEquipment = (Spinner) rootView.findViewById(R.id.spinner);
        spinnerEquipment.setOnItemSelectedListener(this);
        spinnerUsage = (Spinner) rootView.findViewById(R.id.spinner1);
        spinnerUsage.setOnItemSelectedListener(this);
        spinnerClass = (Spinner) rootView.findViewById(R.id.spinner2);
        spinnerClass.setOnItemSelectedListener(this);
        spinnerTraining = (Spinner) rootView.findViewById(R.id.spinner3);
        spinnerTraining.setOnItemSelectedListener(this);
        spinnerProtection = (Spinner) rootView.findViewById(R.id.spinner4);
        spinnerProtection.setOnItemSelectedListener(this);
        //FREQUENCY
        spinnerFrequency = (Spinner) rootView.findViewById(R.id.spinner5);
        spinnerFrequency.setOnItemSelectedListener(this);
        //PARAMETERS
        spinnerParameters = (Spinner) rootView.findViewById(R.id.spinner6);
        spinnerParameters.setOnItemSelectedListener(this);
        //RESULTS
        inspectionTestingText = (TextView) rootView.findViewById(R.id.risk_result_inspection_testing);
        userChecksText = (TextView) rootView.findViewById(R.id.risk_result_user_checks);
        visualInspectionText = (TextView) rootView.findViewById(R.id.risk_result_visual_inspection_checks);
        riskText = (TextView) rootView.findViewById(R.id.risk_result_risk);
        return rootView;
    }

    /**
     * Reads all seven spinners rather than just parent, so the result always reflects the full set
     * of answers. Building the RiskAssessment also rewrites its shared static answers. Example: a
     * result with retest "24" and visual check "12" shows both followed by the month unit and
     * sends "24" as the retest extra.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String equipment = spinnerEquipment.getSelectedItem().toString();
        String usage = spinnerUsage.getSelectedItem().toString();
        String deviceClass = spinnerClass.getSelectedItem().toString();
        String training = spinnerTraining.getSelectedItem().toString();
        String protection = spinnerProtection.getSelectedItem().toString();
        String frequency = spinnerFrequency.getSelectedItem().toString();
        String parameters = spinnerParameters.getSelectedItem().toString();
        // Resizes the first child of the spinner that fired; it can be null before that spinner
        // has laid out a child.
        View v = parent.getChildAt(0);
        if (v != null)
            ((TextView) v).setTextSize(15);
        // spinner values are passed in the order the constructor takes them
        RiskAssessment.RetestResult result = new RiskAssessment(equipment, training, usage, protection, deviceClass, frequency, parameters).lookupRetest();
        // For "Not Applicable" or the "N/A" fallback, the text is shown without a unit and the
        // target receives an empty retest extra.
        if (result.getRetest().contains("Not Applicable") || result.getRetest().contains("N/A")) {
            inspectionTestingText.setText(result.getRetest());

            Intent intent = new Intent();
            intent.putExtra("retest", "");

            // getTargetFragment returns null when no target was set, and this call then throws
            // NullPointerException.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else {
            inspectionTestingText.setText(result.getRetest() + " " + getResources().getString(R.string.unit_month));

            Intent intent = new Intent();
            // Any "months" text is stripped before sending. Numeric values pass through unchanged,
            // so a row with test interval "0" sends "0".
            intent.putExtra("retest", result.getRetest().replace("months", ""));

            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        // User checks are shown as stored, with no unit, whether the value is a number or a word.
        userChecksText.setText(result.getUserChecks());
        if (result.getVisualCheck().contains("weekly") || result.getVisualCheck().contains("Not Applicable") || result.getVisualCheck().contains("N/A")) { //if something not a number, no months
            visualInspectionText.setText(result.getVisualCheck());
        } else {
            visualInspectionText.setText(result.getVisualCheck() + " " + getResources().getString(R.string.unit_month));
        }
        riskText.setText(result.getRisk());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
