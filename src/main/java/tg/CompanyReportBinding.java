/*
 * Inflates the company_report layout and looks up its eight views once, exposing them as final
 * fields so callers skip repeated findViewById. inflate is the only way to build one. It inflates
 * without a parent, so the caller must add getRoot to its own container.
 */
package tg;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import si.melnerix.apat.R;

/**
 * The views of the company_report layout, found once after inflating it.
 */
public final class CompanyReportBinding {
    private final View rootView;

    public final Button backButton;

    public final Button cancelButton;

    public final EditText companyName;

    public final Spinner companySpinner;

    public final Button deleteButton;

    public final EditText location;

    public final Button saveButton;

    public final EditText user;

    /**
     * findViewById returns null rather than throwing, so a field is null when the layout lacks
     * that id; each view's type is inferred from its field.
     */
    private CompanyReportBinding(View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.backButton);
        this.cancelButton = rootView.findViewById(R.id.cancelButton);
        this.companyName = rootView.findViewById(R.id.companyName);
        this.companySpinner = rootView.findViewById(R.id.companySpinner);
        this.deleteButton = rootView.findViewById(R.id.deleteButton);
        this.location = rootView.findViewById(R.id.location);
        this.saveButton = rootView.findViewById(R.id.saveButton);
        this.user = rootView.findViewById(R.id.user);
    }

    public static CompanyReportBinding inflate(LayoutInflater inflater) {
        // With no parent and attachToRoot false, the root's XML layout parameters take effect only
        // once the view is added to a container.
        return new CompanyReportBinding(inflater.inflate(R.layout.company_report, null, false));
    }

    /**
     * The layout's root, a ConstraintLayout; typed by the caller, so that this class needs no
     * ConstraintLayout on its class path.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getRoot() {
        // The cast is unchecked, so asking for a type the root is not fails with
        // ClassCastException at the caller's assignment.
        return (T) rootView;
    }
}
