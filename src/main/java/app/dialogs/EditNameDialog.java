package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import events.BtEvent;
import events.BtEventType;
import app.measurements.ActivityCommunicator;
import app.result.StructureResultHelper;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.apat.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Edit name dialog class.
 */
public class EditNameDialog extends androidx.fragment.app.DialogFragment {

    // Activity's communicator
    public ActivityCommunicator communicator;

    // Views
    public EditText commentField;
    public EditText nameField;

    /**
     * Get new instance of EditNameDialog
     *
     * @return a new EditName Dialog
     */
    public static EditNameDialog newInstance() {
        EditNameDialog fragment = new EditNameDialog();
        return fragment;
    }

    public EditNameDialog() {
        // Required empty public constructor
    }

    // Lifecycle methods
    // ------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Style
        setStyle(0, R.style.FullHeightDialog);

        // Event bus
        EventBus.getDefault().register(this);
    }

    /**
     * @return inflated layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout resource
        View view = inflater.inflate(R.layout.object_edit_comment_name, container, false);

        // Title
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text);
        titleTextView.setText(R.string.edit);

        // Comment field
        commentField = (EditText) view.findViewById(R.id.objectComment);
        nameField = (EditText) view.findViewById(R.id.objectName);
        TextView enterNameTitle = (TextView)view.findViewById(R.id.enter_name_title);

        // Enter name check max length
        nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        // Comment field
        StructureResultHelper structureResultHelper = (StructureResultHelper)communicator.getSelectedElement();

        // Handle enter button
        commentField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // Save and close
                    onScan(EditNameDialog.this);

                    // Returning false leaves the key event unconsumed even after saving.
                    return false;
                }
                return false;
            }
        });

        if (structureResultHelper != null)  {
            commentField.setText(structureResultHelper.getComment());
            nameField.setText(structureResultHelper.getName());
        }

        // Scan button
        view.findViewById(R.id.scanButtonName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save and close dialog
                onScan(EditNameDialog.this);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Check event communicator
        if (activity instanceof ActivityCommunicator) {
            communicator = (ActivityCommunicator) activity;
        } else {
            // Any host activity that does not implement ActivityCommunicator fails here, before
            // communicator could be used.
            throw new ClassCastException(activity.toString()
                    + " must implemenet activityCommunicator");
        }
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister in event bus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onDestroy makes this same unregister call.
        EventBus.getDefault().unregister(this);
    }

    // Handle results
    // --------------------------------------------------------------------------------------

    /**
     * On scan button click.
     *
     * @param editNameDialog
     */
    public static void onScan(EditNameDialog editNameDialog) {
        // Save and close dialog
        editNameDialog.saveAndClose();
    }

    /**
     * Save and close method.
     */
    public final void saveAndClose() {
        // Send result to adapter through activity
        StructureResultHelper structureResultHelper = (StructureResultHelper)communicator.getSelectedElement();
        // With no selected result nothing is stored, but the tree refresh is still posted and the
        // dialog still closes.
        if (structureResultHelper != null)  {
            structureResultHelper.setComment(commentField.getText().toString());
            structureResultHelper.setName(nameField.getText().toString());
        }

        // Post change to tree
        BtEvent btEvent = new BtEvent();
        btEvent.setType(BtEventType.TREE_REFRESH);
        EventBus.getDefault().post(btEvent);

        // Close dialog
        dismiss();
    }

    // Subscriptions
    // --------------------------------------------------------------------------------------

    /**
     * Handle base objects events.
     * @param event
     */
    @Subscribe
    public void onEvent(BaseObject event) {

    }


}
