/*
 * Shows a dialog that lists the elements that can be added to one object, plus a trailing QR
 * entry. loadElements looks up the object by the id stored in the arguments. It asks the object
 * for candidates in a region child chosen from the saved region preference. It then keeps only a
 * fixed set of ids, some gated by preferences. Tapping a row posts a BtEvent carrying the chosen
 * BaseObject on the default EventBus and dismisses the dialog. The dialog registers on the bus in
 * onCreate and unregisters in onDestroy.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.appliance.BaseObjectAdapter;
import app.appliance.RegionHelper;
import events.BtEvent;
import events.BtEventType;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * List dialog
 */
public class ElementListDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Id given to the extra QR entry appended in onCreateView; a click passes that entry on as the
     * event's base object, like any other row.
     */
    public static int qrBaseObjectId = 4912;

    // Adapter
    public BaseObjectAdapter adapter;

    public ElementListDialog() {
        // Required empty public constructor
    }

    /**
     * Method used to obtain screen width.
     *
     * @return screen width in pixels
     */
    static public int screenWidth(Context context) {
        // Fills the metrics from the default display of the window service, so the result is that
        // display's width in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Get new instance of ElementListDialog
     *
     * @param objectId
     * @return a new element list dialog
     */
    public static ElementListDialog newInstance(int objectId) {
        // objectId is stored under the key onCreateView reads back; if the key were absent,
        // Bundle.getInt would yield 0.
        ElementListDialog fragment = new ElementListDialog();
        Bundle args = new Bundle();
        args.putInt("objectId", objectId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Method used to load elements which can be added to current obejct.
     *
     * @param objectId current object id
     *
     * @return list of possible elements
     */
    static public List loadElements(int objectId) {
        // Get appliance
        BaseObject baseObject = InterLayerBase.getInterLayer().getBaseObjects(InterLayerBase.whereConditionForPatBaseObjects).getById(objectId);

        // Region child depends on the region category
        int regionChild = -1;
        // The region string comes from shared preferences, falling back to
        // RegionHelper.defaultRegion. Its category picks the region child: 512 gives 3, while 256
        // and any other category give 2.
        switch (new RegionHelper.RegionCode(PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext()).getString("region", RegionHelper.defaultRegion)).category) {
            case 256:
                regionChild = 2;
                break;
            case 512:
                regionChild = 3;
                break;
            default:
                regionChild = 2;
        }

        // Get possible elements for this appliance
        List pairList = baseObject.GetPossibleBaseObjectsInRegions(InterLayerBase.getInterLayer().getPatRegionChild(regionChild));

        // Filtered elements
        List elementList = new ArrayList<>();

        // Both visibility flags default to true when the preference has never been written.
        boolean showDeltaObjectInProject = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext()).getBoolean("delta_object_in__project", true);
        boolean showSigmaObjectInProject = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext()).getBoolean("sigma_object_in__project", true);

        // Only four ids pass: 36 and 37 always, 42 only when showDeltaObjectInProject is true, and
        // 54 only when showSigmaObjectInProject is true. The ids are mutually exclusive, so each
        // matching object is added once, in iterator order.
        for (Iterator iterator = pairList.iterator(); iterator.hasNext(); ) {
            BaseObject baseObjectX = (BaseObject)iterator.next();

            int baseObjectId = baseObjectX.getId();

            if(baseObjectX.getId() == 42)
            {
                if(showDeltaObjectInProject)
                    elementList.add(baseObjectX);
            }
            if(baseObjectX.getId() == 54)
            {
                if(showSigmaObjectInProject)
                    elementList.add(baseObjectX);
            }
            if(baseObjectX.getId() == 36)
            {
                elementList.add(baseObjectX);
            }
            if(baseObjectX.getId() == 37)
            {
                elementList.add(baseObjectX);
            }

        }

        // The list is a new ArrayList built here, so the caller can append to it, as onCreateView
        // does with the QR entry.
        return elementList;
    }

    // Lifecycle methods
    // ------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here pairs with the unregister in onDestroy; EventBus rejects registering a
        // class with no @Subscribe method, which onEvent supplies.
        super.onCreate(savedInstanceState);
        // Style
        setStyle(0, 0);

        // Event Bus
        EventBus.getDefault().register(this);
    }

    /**
     * @return layout view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Project id
        int objectId = getArguments().getInt("objectId");

        // Inflate layout resource
        View view = inflater.inflate(R.layout.element_list_fragment_dialog, container, false);

        // Title
        getDialog().setTitle(R.string.element_dialog_list_title);

        // Set min width to 98%
        view.setMinimumWidth((screenWidth(requireContext()) / 100) * 98);


        // The QR entry is appended after loading, so it is always the last row.
        final List elementList = ElementListDialog.loadElements(objectId);

        // Add download button - qr
        BaseObject downloadQRObject = new BaseObject(qrBaseObjectId, "QR");
        // The caption comes from a string resource, so getString needs the fragment attached,
        // which holds during onCreateView.
        downloadQRObject.setCaption(getString(R.string.appliance_from_qr));
        elementList.add(downloadQRObject);

        // The adapter wraps the same list the click listener indexes, so a row position maps
        // directly to its BaseObject.
        adapter = new BaseObjectAdapter(getActivity(), elementList);

        ListView listView = (ListView)view.findViewById(R.id.element_list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id)
            {
                // Get base object
                BaseObject baseObject = (BaseObject)elementList.get(position);

                // Create event
                BtEvent btEvent = new BtEvent();
                // The clicked object, including the QR entry, rides on the event for whichever
                // subscriber handles it.
                btEvent.setBaseObject(baseObject);

                // Check if add multiple
                CheckBox addMultipleCheckbox = (CheckBox)view.findViewById(R.id.addMultipleCheckbox);
                // The checkbox is searched for inside the clicked row, since the listener's view
                // parameter hides the outer layout. If the row has no such checkbox, no type is
                // set before the event is posted.
                if (addMultipleCheckbox != null) {
                    // Checked posts TREE_ELEMENT_ADD_MULTIPLE_DIALOG; unchecked posts
                    // TREE_ELEMENT_ADDED.
                    if (addMultipleCheckbox.isChecked()) {
                        btEvent.setType(BtEventType.TREE_ELEMENT_ADD_MULTIPLE_DIALOG);
                    } else {
                        btEvent.setType(BtEventType.TREE_ELEMENT_ADDED);
                    }
                }

                // Send event
                EventBus.getDefault().post(btEvent);

                // Close dialog
                dismiss();
            }
        });

        // The listener is attached before the adapter, so the rows are clickable as soon as they
        // appear.
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    @Override
    public void onDestroy() {
        // Unregisters the same instance onCreate registered, so the bus holds no reference after
        // destruction.
        super.onDestroy();

        // Unregister event bus
        EventBus.getDefault().unregister(this);
    }


    // Handle modified base objects
    // ---------------------------------------------------------------------------------------------

    /**
     * Handle on event fpr base object
     * @param event
     */
    @Subscribe
    public void onEvent(BaseObject event) {

    }
}
