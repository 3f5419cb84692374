/*
 * A fragment that shows action buttons for the tree element currently selected and turns each
 * click into a BtEvent posted on the default EventBus. It also subscribes to BtEvents and keeps
 * the payload of each TREE_ELEMENT_SELECTED event in element. After each selection it enables or
 * disables buttons according to that element's getBaseObjectId value. The fragment is registered
 * from onCreate until onDestroy, so a selection can arrive before onCreateView has built the
 * buttons. element is shared by the click handlers, which read it at click time, and by
 * updateButtonStates.
 */
package mmo.treeview.toolbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

import app.result.StructureResultHelper;

import events.BtEvent;
import events.BtCommand;
import events.BtEventType;

public class ListElementActionToolbox extends Fragment {

    /**
     * These are null until onCreateView assigns them, and updateButtonStates reads them to toggle
     * enabled state.
     */
    public Button addStructureButton;
    public Button uploadButton;
    public Button contextStartButton;
    public Button printButton, downloadCurrentButton;

    /**
     * Holds the last TREE_ELEMENT_SELECTED payload, or null before any selection. The add, print
     * and start handlers read it when clicked, not when the listener is created.
     */
    public StructureResultHelper element;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView means events reach this object while no
        // view exists. EventBus throws if the same object registers twice, so this must stay
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No parent is passed, so the layout_* attributes on the layout's root element are not
        // applied during inflation.
        View view = inflater.inflate(R.layout.list_element_action_toolbox, null, false);

        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);

        // One local variable is reused for each button lookup. Only the buttons that
        // updateButtonStates toggles are also stored in fields.
        Button btn = (Button) view.findViewById(R.id.addStructureElementButton);
        addStructureButton = btn;
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The project check comes first, so with no open project the open-project toast
                // shows even when an element is selected.
                if (InterLayerBase.getActiveProject()!=null) {
                    if (element != null) {

                        BtEvent event = new BtEvent();
                        // The selected element's getBaseObjectId value is sent as the object id.
                        event.setObjectId(element.getBaseObjectId());
                        // Posting an event is the only effect here; the add itself happens in
                        // whatever subscribes to TREE_ELEMENT_ADD.
                        event.setType(BtEventType.TREE_ELEMENT_ADD);
                        EventBus.getDefault().post(event);

                    } else {
                        Toast.makeText(PatApplication.getContext(), getString(R.string.error_select_element_to_add), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(PatApplication.getContext(), getString(R.string.open_project_toast), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Upload btn
        btn =  (Button)view.findViewById(R.id.uploadButton);
        uploadButton = btn;
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload and download need no selection or open project and send no object id.
                BtEvent event = new BtEvent();
                event.setType(BtEventType.UPLOAD_TO_INSTRUMENT);
                EventBus.getDefault().post(event);
            }
        });

        //Download btn
        btn =  (Button)view.findViewById(R.id.downloadButton);
        // The download button is not stored in a field, so updateButtonStates never changes its
        // enabled state.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BtEvent event = new BtEvent();
                event.setType(BtEventType.DOWLOAD_FROM_INSTRUMENT);
                EventBus.getDefault().post(event);
            }
        });


        btn = (Button) view.findViewById(R.id.downloadCurrentButton);
        downloadCurrentButton = btn;
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BtEvent event = new BtEvent();
                // This event uses the generic BT_INSTRUMENT_COMMAND type, and the specific request
                // is carried in the command field, so receivers must read both.
                event.setType(BtEventType.BT_INSTRUMENT_COMMAND);
                event.setCommand(BtCommand.BT_DOWNLOAD_CURRENT_EXECUTED_MEASUREMENT_RESULT);
                EventBus.getDefault().post(event);
            }
        });

        btn = (Button) view.findViewById(R.id.printButton);
        printButton = btn;
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, print does nothing and gives no feedback, unlike add,
                // which shows a toast.
                if (element!=null) {
                    BtEvent event = new BtEvent();
                    event.setObjectId(element.getBaseObjectId());
                    event.setType(BtEventType.BT_PRINT_QR_LABEL);
                    EventBus.getDefault().post(event);
                }
            }
        });

        btn = (Button) view.findViewById(R.id.context_start_button);
        contextStartButton = btn;
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (element!=null) {

                    // only element types 42 and 54 can be started
                    if (element.getBaseObjectId() == 42 || element.getBaseObjectId() == 54) {


                        BtEvent event = new BtEvent();
                        event.setType(BtEventType.BT_INSTRUMENT_COMMAND);
                        // The start command carries no object id, only the type and command.
                        event.setCommand(BtCommand.BT_START_MEASUREMENT_USING_SHORTCODE_OR_CUSTOM);
                        EventBus.getDefault().post(event);

                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.measurement_shortcode_startd_notice), Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getContext(), getResources().getString(R.string.measurement_shortcode_startd_notice), Toast.LENGTH_LONG).show();
                }

            }
        });
        // The layout's own visibility for this button is overridden, so it is always shown once
        // the view is built.
        btn.setVisibility(View.VISIBLE);

        // Applies a selection that arrived before the view existed. With no selection nothing is
        // changed, and the buttons keep the enabled states from the layout.
        updateButtonStates();

        return view;


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);


    }

    /**
     * Reads the button fields and does nothing until onCreateView has set them. Each case sets only the
     * buttons it names, and the other buttons keep their state from the previous selection. Codes
     * without a case, or a null element, change nothing. Example: selecting 0 enables add, and
     * selecting 42 next leaves add enabled.
     */
    public final void updateButtonStates() {

        // contextStartButton is the last of the stored buttons that onCreateView assigns, so a
        // non-null value here means all four fields are set.
        if (element != null && contextStartButton != null) {

            // enable buttons by the selected element's type code
            switch (element.getBaseObjectId()) {
                case 0:
                case 36:
                case 37: {
                    addStructureButton.setEnabled(true);
                    contextStartButton.setEnabled(false);
                    printButton.setEnabled(false);
                    downloadCurrentButton.setEnabled(true);
                    break;
                }
                case 42: {
                    contextStartButton.setEnabled(true);
                    printButton.setEnabled(true);
                    downloadCurrentButton.setEnabled(true);
                    break;
                }
                // Add and print are not touched here. For example, print stays enabled after
                // selecting 42 and then 54.
                case 54: {
                    contextStartButton.setEnabled(true );
                    downloadCurrentButton.setEnabled(true);

                    break;
                }
            }
        }
    }

    /**
     * MAIN mode runs this on the UI thread, so the button changes happen there even when the event
     * is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BtEvent event) {

        if (event.getType() == BtEventType.TREE_ELEMENT_SELECTED) {
            // A payload of another type throws ClassCastException. A null payload clears the
            // selection, and updateButtonStates then leaves every button as it was.
            element = (StructureResultHelper) event.getPayload();

            updateButtonStates();
        }
    }

}
