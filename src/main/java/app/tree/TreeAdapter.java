/*
 * Presents a tree of structure elements as a flat Android list: StructureTree supplies the visible
 * nodes, getView fills a row, and bindRow applies the indent, expand indicator and background.
 * Checkbox clicks go through applyCheckState, which keeps mSelectedItems consistent across parents
 * and children, passes the set to the ActivityCommunicator and refreshes the tree. Indicator
 * clicks post a busy BusMessage on the EventBus and then expand or collapse the node through
 * AsyncCaller. The Filter parses a "tag:text:mode" constraint, picks matching nodes from the flat
 * node list and hands them to StructureTree as its selected nodes. List observers are registered
 * on StructureTree, so its refresh calls are what update the list.
 */
package app.tree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureParameterBase;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;
import app.result.StructureResultHelper;
import app.util.AsyncCaller;
import app.util.Dialogs;
import app.measurements.ActivityCommunicator;
import app.filter.FilterType;
import events.BusMessage;
import org.greenrobot.eventbus.EventBus;
import autotest.AutotestEntries;
import icons.IconSets;

public class TreeAdapter extends BaseAdapter implements Filterable {
    public static final String TAG = "APAT>" + TreeAdapter.class.getSimpleName();
    /**
     * Owns the tree state: visible and flat node lists, expansion and filter selection; every
     * count, position lookup and refresh is delegated to it.
     */
    public final StructureTree datasource;
    public final LayoutInflater mInflater;
    /**
     * Constant false; checkbox visibility is decided per row in getView instead.
     */
    public final boolean isCheckBoxEnabled = false;
    /**
     * Set by setPendingItem and cleared by reset.
     */
    public StructureResultHelper pendingItem_Structure;
    public final Activity mActivity;
    public final int listMode;
    public int indentWidth = 0;
    public int indentOffset = 0;
    public boolean checkboxMode;
    public int paddingSelectedTop;
    public int paddingSelectedBottom;
    public int paddingDefaultTop;
    public int paddingDefaultBottom;
    /**
     * Elements painted with the green box in bindRow; filled from mSelectedItems by syncExpanded
     * and emptied when it is called with false.
     */
    public List<StructureResultHelper> mExpanded;
    /**
     * Node info of the last clicked element; bindRow compares its treeGuid to highlight that row,
     * and it is null when the lookup in selectNode fails.
     */
    public TreeNodeInfo mSelectedElement;
    public boolean mCheckBoxesEnabled;
    /**
     * Checked elements, kept in insertion order without duplicates; getView reads it for checkbox
     * state and applyCheckState is the main writer.
     */
    public LinkedHashSet<StructureResultHelper> mSelectedItems;
    public Drawable check_open;
    public Drawable check_close;
    public Drawable warningSign;
    public Drawable backGroundImage;
    public ActivityCommunicator selectionListener;
    /**
     * Holder of the row most recently bound by getView, replaced on every call.
     */
    public ViewHolder holder;
    public int rightMargin;
    /**
     * Stays -1 until getAlertPeriod loads the preference; getView passes the current value to
     * compareRetestDate without reloading it.
     */
    public int alertPeriod = -1;
    /**
     * Shared by every expand indicator; the view's tag is the StructureResultHelper that bindRow
     * stored, and the busy message posted here is cleared by onItemToggled's callback.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BusMessage msg = new BusMessage();
            msg.type = 2;
            msg.setActive(true);
            EventBus.getDefault().post(msg);
            StructureResultHelper node = (StructureResultHelper) v.getTag();
            onItemToggled(node);
        }
    };

    //instantiation
    public TreeAdapter(FragmentActivity activity, StructureResultHelper measurementConfiguration, StructureTree data, int mode, ActivityCommunicator listener) {
        // Drawables start null so resolveIcon and updateIndent fall back until the setters supply
        // them; paddings and the right margin are read once here from application resources.
        this.mActivity = activity;
        this.datasource = data;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listMode = mode;
        check_open = null;
        check_close = null;
        warningSign = null;
        backGroundImage = null;
        selectionListener = listener;
        loadPaddings();

        rightMargin = PatApplication.getAppResources().getDimensionPixelSize(R.dimen.listItemMeasurementRightMArgin);
        mSelectedItems = new LinkedHashSet<>();
        mExpanded = new ArrayList<>();
    }

    /**
     * Static wrappers that let the anonymous listener, callback and filter classes reach adapter
     * members without naming the outer instance.
     */
    public static StructureTree getDataSourceOf(TreeAdapter treeAdapter) {
        return treeAdapter.datasource;
    }

    public static void applyCheck(TreeAdapter treeAdapter, boolean checked, TreeNodeInfo node) {
        treeAdapter.applyCheckState(checked, node);
    }

    public static String getTag() {
        return TAG;
    }

    public static FilterQuery queryFor(TreeAdapter treeAdapter, String query) {
        FilterQuery f = treeAdapter.parseQuery(query);
        return f;
    }

    public void stopLoading() {
        datasource.refresh(false);
    }

    /**
     * Reads the alert period as a string preference, defaulting to "0"; an empty string keeps the
     * previous field value, and a non-numeric string makes parseInt throw.
     */
    public int getAlertPeriod() {
        SharedPreferences shared;
        String def = "0";
        shared = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext());
        String retv = shared.getString("pat_alert_period", def);
        if (retv.length() > 0) {
            alertPeriod = Integer.parseInt(retv);
        }

        return alertPeriod;
    }

    public void startLoading() {
        datasource.refresh(true);
    }

    public void setPendingItem(boolean forAppliance, StructureResultHelper item) {
        if (forAppliance) {
            pendingItem_Structure = item;
        } else {
            pendingItem_Structure = item;
        }
    }

    /**
     * Each icon setter recomputes indentWidth from its current value, so the order of setter calls
     * changes the result.
     */
    public void setCheckedIcon(Drawable check_open) {
        this.check_open = check_open;
        updateIndent();
    }

    public void setSelectMode(boolean b) {
        checkboxMode = b;
    }

    /**
     * Does not touch mSelectedItems; it only copies it into, or clears, the green-highlight list.
     */
    public void selectAll(boolean shouldCheck) {
        syncExpanded(shouldCheck);
    }

    public void setUncheckedIcon(Drawable check_close) {
        this.check_close = check_close;
        updateIndent();
    }

    public void setIndentWidth(int indentWidth) {
        this.indentWidth = indentWidth;
        updateIndent();
    }

    public void setBackgroundDrawable(Drawable selector) {
        this.backGroundImage = selector;
    }

    public void setIndentOffset(int indentOffset) {
        this.indentOffset = indentOffset;
    }

    /**
     * Chooses the result icon from getStatus for measurement rows; statuses outside the listed
     * cases make the icon visible but keep whatever image the recycled view held.
     */
    public final void showTestResult(TreeNodeInfo node, ImageView resultIcon) {
        resultIcon.setVisibility(View.VISIBLE);
        switch (((StructureResultHelper) node.node).getStatus()) {
            case Ok:
                resultIcon.setImageResource(R.drawable.testresult_success);
                break;
            case Fail:
                resultIcon.setImageResource(R.drawable.testresult_failed);
                break;
            case No_Result:
                resultIcon.setImageResource(R.drawable.testresult_other);
                break;
            case NotSet:
                resultIcon.setImageResource(R.drawable.testresult_other);
                break;
            case Cancel:
                resultIcon.setImageResource(R.drawable.testresult_other);
                break;
            default:
                break;
        }
    }

    /**
     * These four values are loaded once at construction.
     */
    public final void loadPaddings() {
        paddingSelectedTop = PatApplication.getAppResources().getDimensionPixelSize(R.dimen.tree_item_selected_top_padding);
        paddingSelectedBottom = PatApplication.getAppResources().getDimensionPixelSize(R.dimen.tree_item_selected_bottom_padding);
        paddingDefaultTop = PatApplication.getAppResources().getDimensionPixelSize(R.dimen.tree_item_default_top_padding);
        paddingDefaultBottom = PatApplication.getAppResources().getDimensionPixelSize(R.dimen.tree_item_default_bottom_padding);
    }

    public void setWarningIcon(Drawable warning_sign) {
        this.warningSign = warning_sign;
    }

    /**
     * Same mapping as showTestResult but uses resolveStatus and adds the conditional-pass icon;
     * used for appliance rows.
     */
    public void showPassResult(TreeNodeInfo node, ImageView resultIcon) {
        resultIcon.setVisibility(View.VISIBLE);
        switch (((StructureResultHelper) node.node).resolveStatus()) {
            case Ok:
                resultIcon.setImageResource(R.drawable.testresult_success);
                break;
            case Fail:
                resultIcon.setImageResource(R.drawable.testresult_failed);
                break;
            case No_Result:
                resultIcon.setImageResource(R.drawable.testresult_other);
                break;
            case PassConditional:
                resultIcon.setImageResource(R.drawable.testresult_passconditional);
                break;
            case NotSet:
                resultIcon.setImageResource(R.drawable.testresult_other);
                break;
            case Cancel:
                resultIcon.setImageResource(R.drawable.testresult_other);
                break;
            default:
                break;
        }
    }

    /**
     * Adds every descendant of element that has no measurement, recursing only through children
     * whose structure object is set; a child with a null structure object is skipped with its
     * whole subtree. A childless element adds itself, while an element with children leaves its
     * own entry to the caller. Always returns true.
     */
    public final boolean collectChecked(StructureResultHelper element) {
        if (getDataSource().getChildren(element).size() > 0) {
            for (StructureResultHelper node : (List<StructureResultHelper>) getDataSource().getChildren(element)) {
                if (node.getStructureObject() != null) {
                    if (!node.hasMeasurement()) {
                        mSelectedItems.add(node);
                    }
                    if (getDataSource().getChildren(node) != null && !getDataSource().getChildren(node).isEmpty()) {
                        collectChecked(node);
                    }
                }
            }
        } else {
            if (!element.hasMeasurement()) {
                mSelectedItems.add(element);
            }
        }
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Looks only at direct children, not deeper descendants; applyCheckState uses it to tell a
     * partly checked parent apart from an unchecked one.
     */
    public final boolean hasCheckedChild(StructureResultHelper selectedTreeElement) {
        boolean retv = false;
        for (StructureResultHelper child : (List<StructureResultHelper>) getDataSource().getChildren(selectedTreeElement)) {
            if (mSelectedItems.contains(child)) {
                retv = true;
            }
        }
        return retv;
    }

    /**
     * Linear scan comparing each checked element's guid with the given id; the loop runs to the
     * end even after a match.
     */
    public final boolean isCheckedByKey(String parentId) {
        Iterator<StructureResultHelper> helperIterator = mSelectedItems.iterator();
        boolean result = false;
        while (helperIterator.hasNext()) {
            StructureResultHelper p = helperIterator.next();
            if (p.getGuid().equals(parentId)) {
                result = true;
            }
        }

        return result;

    }

    /**
     * Posts an active busy message, runs selectNode as an AsyncCaller task without toggling, then
     * refreshes the tree and posts the inactive message on both success and failure.
     */
    public void onItemClick(final Object item) {
        BusMessage msg = new BusMessage();
        msg.type = 2;
        msg.setActive(true);
        EventBus.getDefault().post(msg);
        AsyncCaller.execute2(new AsyncCaller.Task() {
            @Override
            public Void call() {
                selectNode(item, false);
                return null;
            }
        }, new AsyncCaller.Callback() {
            @Override
            public void onSuccess(Object result) {
                onDone((Void) result);
            }

            @Override
            public void onFailure(Exception e) {
                getDataSourceOf(TreeAdapter.this).refresh(true);
                Log.e(getTag(), "Error performing Item click: " + e.getMessage());
                BusMessage busMessage = new BusMessage();
                busMessage.type = 2;
                busMessage.setActive(false);
                EventBus.getDefault().post(busMessage);
            }

            @Override
            public void onProgress(String p) {

            }

            public void onDone(Void aVoid) {
                getDataSourceOf(TreeAdapter.this).refresh(true);
                BusMessage busMessage = new BusMessage();
                busMessage.type = 2;
                busMessage.setActive(false);
                EventBus.getDefault().post(busMessage);
            }

        });

    }

    /**
     * Removes from mSelectedItems every childless descendant without a measurement, recursing
     * through children with structure objects; each recursive call also removes the intermediate
     * child itself. Returns false only when item has no measurement, the set is non-empty and item
     * was not in it, and applyCheckState then skips its own removal of item.
     */
    public final boolean uncollectChecked(StructureResultHelper item) {
        for (StructureResultHelper child : (List<StructureResultHelper>) getDataSource().getChildren(item)) {
            if (child.getStructureObject() != null) {
                // A child with its own children is handled by the recursive call, which also
                // removes that child at its end.
                if (getDataSource().getChildren(child).size() > 0) {
                    uncollectChecked(child);
                } else {//No children
                    if (!child.hasMeasurement()) {
                        if (mSelectedItems.size() > 0) {
                            // A leaf unchecked on its own is not in the list; its siblings are
                            // still removed.
                            if (!mSelectedItems.remove(child)) {
                                Log.d(TAG, "Error removing element from checked list");
                            }
                        }
                    }
                }
            }
        }
        // Nothing is removed once the set is empty, so an empty set always gives true.
        if (!item.hasMeasurement()) {
            if (mSelectedItems.size() > 0) {
                if (!mSelectedItems.remove(item)) {
                    Log.e(TAG, "Error removing element from checked list");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int getCount() {

        // Must equal the size of getVisibleNodes, because getElementAt indexes that list by
        // position.
        return datasource.getCount();
    }

    @Override
    public Filter getFilter() {
        // Created anew on each call; its helper methods all append matches to the given list and
        // read the lowercased query built in performFiltering.
        return new Filter() {

            // Three base object ids mark the elements the filters and getView treat as appliances.
            public final boolean isApplianceObject(StructureResultHelper e) {
                return e.getStructureObject().getBaseObjectId() == 35 ||
                        e.getStructureObject().getBaseObjectId() == 42 ||
                        e.getStructureObject().getBaseObjectId() == 54;
            }

            // Matches the first raw value of parameter 194, lowercased, against the parsed query:
            // mode 5 keeps substring matches and mode 6 keeps prefix matches; any other mode adds
            // nothing. Elements with a measurement or with no value are skipped.
            public final void filterByApplianceId(String value, ArrayList FilterList, List<StructureResultHelper> sourceList) {
                FilterQuery q = queryFor(TreeAdapter.this, value);

                for (StructureResultHelper e : sourceList) {
                    if (isApplianceObject(e)) {
                        StructureParameterBase serialNumberParameter = e.getStructureObject().getStructureParameters().getById(194);
                        if (serialNumberParameter.getValues().size() > 0) {
                            String serialnumber = ((DataValue) serialNumberParameter.getValues().get(0)).getRawValue().toLowerCase();
                            if (!e.hasMeasurement()) {
                                if (q.mode == 5 && serialnumber.contains(q.value)) {
                                    FilterList.add(e);
                                }
                                if (q.mode == 6 && serialnumber.startsWith(q.value)) {
                                    FilterList.add(e);
                                }
                            }
                        }
                    }
                }
            }

            // Compares the text after the first colon of value with parameter 194 exactly,
            // ignoring case, instead of using the substring and prefix modes.
            public final void filterByQrApplianceId(String value, ArrayList FilterList, List<StructureResultHelper> sourceList) {
                // A scanned value is cut to this length before trimming: with the fallback 15, a
                // 20-character scan keeps its first 15 characters, and those are then trimmed of
                // surrounding spaces.
                int maxLen = IconSets.maxFieldLengths.get(194, 15);
                String[] serial_array = value.split(":");
                String qrQuery = serial_array[1];
                if (qrQuery.length() > maxLen) {
                    qrQuery = qrQuery.substring(0, maxLen);
                }
                qrQuery = qrQuery.trim();
                for (StructureResultHelper e : sourceList) {
                    if (isApplianceObject(e)) {
                        StructureParameterBase serialNumberParameter = e.getStructureObject().getStructureParameters().getById(194);
                        if (serialNumberParameter.getValues().size() > 0) {
                            String serialnumber = ((DataValue) serialNumberParameter.getValues().get(0)).getRawValue().toLowerCase();
                            if (!e.hasMeasurement()) {
                                if (serialnumber.equalsIgnoreCase(qrQuery)) {
                                    FilterList.add(e);
                                }
                            }
                        }
                    }
                }
            }

            // Same substring and prefix matching as filterByApplianceId, applied to parameter 212.
            public final void filterByApplianceLocation(String value, ArrayList FilterList, List<StructureResultHelper> sourceList) {
                FilterQuery q = queryFor(TreeAdapter.this, value);

                for (StructureResultHelper e : sourceList) {
                    if (isApplianceObject(e)) {
                        StructureParameterBase serialNumberParameter = e.getStructureObject().getStructureParameters().getById(212);
                        if (serialNumberParameter.getValues().size() > 0) {
                            String name = ((DataValue) serialNumberParameter.getValues().get(0)).getRawValue().toLowerCase();
                            if (!e.hasMeasurement()) {
                                if (q.mode == 5 && name.contains(q.value)) {
                                    FilterList.add(e);
                                }
                                if (q.mode == 6 && name.startsWith(q.value)) {
                                    FilterList.add(e);
                                }
                            }
                        }
                    }
                }
            }

            // Same matching again, applied to parameter 195.
            public final void filterByApplianceName(String value, ArrayList FilterList, List<StructureResultHelper> sourceList) {
                FilterQuery q = queryFor(TreeAdapter.this, value);

                for (StructureResultHelper e : sourceList) {
                    if (isApplianceObject(e)) {
                        StructureParameterBase serialNumberParameter = e.getStructureObject().getStructureParameters().getById(195);
                        if (serialNumberParameter.getValues().size() > 0) {
                            String name = ((DataValue) serialNumberParameter.getValues().get(0)).getRawValue().toLowerCase();
                            if (!e.hasMeasurement()) {
                                if (q.mode == 5 && name.contains(q.value)) {
                                    FilterList.add(e);
                                }
                                if (q.mode == 6 && name.startsWith(q.value)) {
                                    FilterList.add(e);
                                }
                            }
                        }
                    }
                }
            }

            // Besides matching elements with base object id 37 by name, it also adds appliances
            // whose parent id is the guid of the most recently matched one. This depends on
            // getFlatNodes listing that element before its appliances; an appliance listed
            // earlier, or under a previously matched element, is not added.
            public final void filterByLocationName(String value, ArrayList FilterList, List<StructureResultHelper> sourceList) {
                FilterQuery q = queryFor(TreeAdapter.this, value);
                String locationId = null;
                for (StructureResultHelper e : sourceList) {
                    if (e.getStructureObject().getBaseObjectId() == 37) {
                        String locationName = e.getName().toLowerCase();
                        if (q.mode == 5 && locationName.contains(q.value)) {
                            locationId = e.getGuid();
                            FilterList.add(e);
                        }
                        if (q.mode == 6 && locationName.startsWith(q.value)) {
                            locationId = e.getGuid();
                            FilterList.add(e);
                        }
                    }
                    if (isApplianceObject(e)) {
                        if (locationId != null && e.getStructureObject().getParentId().equals(locationId)) {
                            FilterList.add(e);
                        }
                    }

                }
            }

            // Same parent-following scheme as filterByLocationName, for elements with base object
            // id 36 and the appliances directly under the last match.
            public final void filterByProjectName(String value, ArrayList FilterList, List<StructureResultHelper> sourceList) {
                FilterQuery q = queryFor(TreeAdapter.this, value);
                String projectId = null;
                for (StructureResultHelper e : sourceList) {
                    if (e.getStructureObject().getBaseObjectId() == 36) {
                        String prName = e.getName().toLowerCase();
                        if (q.mode == 5 && prName.contains(q.value)) {
                            projectId = e.getGuid();
                            FilterList.add(e);
                        }
                        if (q.mode == 6 && prName.startsWith(q.value)) {
                            projectId = e.getGuid();
                            FilterList.add(e);
                        }
                    }
                    if (isApplianceObject(e)) {
                        if (projectId != null && e.getStructureObject().getParentId().equals(projectId)) {
                            FilterList.add(e);
                        }
                    }
                }
            }

            // Expects "start#end" after the first colon, both as dd.MM.yyyy. The window is widened
            // by one day on each side, so retest instants on the start and end days pass.
            // Unparseable dates are caught per element and the element is left out; appliances
            // without a retest date or with a measurement are skipped.
            public final void filterByRetestDate(String value, ArrayList FilterList, List<StructureResultHelper> sourceList) {
                String[] serial_array = value.split(":");
                String dates = serial_array[1];
                for (StructureResultHelper e : sourceList) {
                    if (isApplianceObject(e)) {
                        if (!e.hasMeasurement()) {
                            String startdate = dates.split("#")[0];
                            String enddate = dates.split("#")[1];
                            DateTimeFormatter dtf_1 = DateTimeFormat.forPattern("dd.MM.yyyy");
                            AbstractInstant rdate = e.getRetestDate();
                            if (rdate != null) {
                                try {
                                    DateTime srdate = dtf_1.parseDateTime(startdate);
                                    DateTime erdate = dtf_1.parseDateTime(enddate);
                                    if (srdate != null && erdate != null) {
                                        if (rdate.isAfter(srdate.minusDays(1)) && rdate.isBefore(erdate.plusDays(1))) {
                                            FilterList.add(e);
                                        }
                                    }

                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                }
            }

            // Same date window as filterByRetestDate, using the test date; a null test date fails
            // the null check inside the try block.
            public final void filterByTestDate(String value, ArrayList FilterList, List<StructureResultHelper> sourceList) {
                String[] serial_array = value.split(":");
                String dates = serial_array[1];
                for (StructureResultHelper e : sourceList) {
                    if (isApplianceObject(e)) {
                        if (!e.hasMeasurement()) {
                            String startdate = dates.split("#")[0];
                            String enddate = dates.split("#")[1];
                            DateTimeFormatter dtf_1 = DateTimeFormat.forPattern("dd.MM.yyyy");
                            AbstractInstant rdate = e.getTestDate();
                            try {
                                DateTime srdate = dtf_1.parseDateTime(startdate);
                                DateTime erdate = dtf_1.parseDateTime(enddate);
                                if (rdate != null && erdate != null) {
                                    if (rdate.isAfter(srdate.minusDays(1)) && rdate.isBefore(erdate.plusDays(1))) {
                                        FilterList.add(e);
                                    }
                                }

                            } catch (IllegalArgumentException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                }
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                // The constraint "0:" yields null, which publishResults treats as nothing to
                // apply, leaving the previous selection in place.
                if (constraint.equals("0:")) return null;
                String value = constraint.toString().toLowerCase();
                String query;
                // For a three-part constraint such as "3:abc:6", dropping the first two characters
                // gives "abc:6", which parseQuery turns into value "abc" with mode 6. This relies
                // on the tag being a single character. The constraint is lowercased first, and
                // every compared field value is lowercased too, so matching ignores case.
                if (value.split(":").length == 3) {
                    query = value.substring(2);
                } else query = "";
                final String filterTag = value.split(":")[0];
                FilterResults results = new FilterResults();
                // Filters run over the flat node list, so collapsed elements can match as well as
                // visible ones.
                List<StructureResultHelper> sourceList = getDataSource().getFlatNodes();
                ArrayList<StructureResultHelper> F = new ArrayList<>();
                FilterType filterType = FilterType.fromString(filterTag);
                switch (filterType) {
                    case FILTER_PROJECT_NAME:
                        filterByProjectName(query, F, sourceList);
                        break;
                    case FILTER_LOCATION_NAME:
                        filterByLocationName(query, F, sourceList);
                        break;
                    case FILTER_APPLIANCE_ID:
                        filterByApplianceId(query, F, sourceList);
                        break;
                    case FILTER_APPLIANCE_LOCATION:
                        filterByApplianceLocation(query, F, sourceList);
                        break;
                    case FILTER_QR_APPLIANCE_ID:
                        filterByQrApplianceId(query, F, sourceList);
                        break;
                    case FILTER_APPLIANCE_NAME:
                        filterByApplianceName(query, F, sourceList);
                        break;
                    case FILTER_RETEST_DATE:
                        filterByRetestDate(query, F, sourceList);
                        break;
                    case FILTER_TEST_DATE:
                        filterByTestDate(query, F, sourceList);
                        break;
                }

                results.values = F;
                results.count = F.size();

                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Results are applied through StructureTree, not stored here; the refresh then
                // notifies the observers registered through this adapter.
                if (results == null) return;
                getDataSourceOf(TreeAdapter.this).setSelectedNodes((ArrayList<StructureResultHelper>) results.values);
                getDataSourceOf(TreeAdapter.this).refresh(false);

            }
        };

    }

    @Override
    public Object getItem(int position) {
        return getElementAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    /**
     * Builds one row. Views are recycled, so every optional widget is first hidden and then shown
     * again only for the data this node has. Rows without a measurement show a checkbox, and
     * appliance rows also show the retest date and pass result; measurement rows show the display
     * value and test result instead. bindRow then applies indent, indicator and background.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo node;
        try {
            node = getNodeAt(position);
        } catch (Exception e) {
            // A failed position lookup clears the whole data source and returns a plain text view
            // with the message in place of a row.
            Log.e(TAG, "Node missing ?:" + e.getMessage());
            datasource.clear();
            Dialogs.showErrorDialog(getActivity(), "Error: please reload project");
            TextView tx = new TextView(getActivity());
            tx.setText("Error: please reload project");
            return tx;
        }
        View row_view = convertView;
        // Inflation finds each child view once and caches the views in the holder stored as the
        // row's tag.
        if (row_view == null) {
            row_view = mInflater.inflate(R.layout.tree_list_item_wrapper, null);
            holder = new ViewHolder();
            holder.description = (TextView) row_view.findViewById(R.id.item_description);
            holder.comment = (TextView) row_view.findViewById(R.id.elementComment);
            holder.shortcode = (TextView) row_view.findViewById(R.id.shortcode);
            holder.retestDate = (TextView) row_view.findViewById(R.id.retest_date);
            holder.retestDateLabel = (TextView) row_view.findViewById(R.id.retest_date_label);
            holder.icon = (ImageView) row_view.findViewById(R.id.element_list_icon_image);
            holder.attachmentIcon = (ImageView) row_view.findViewById(R.id.attachment_status_in_tree_item);
            holder.statusImage = (ImageView) row_view.findViewById(R.id.statusImage);
            holder.checkBox = (CheckBox) row_view.findViewById(R.id.tree_element_CB);
            row_view.setTag(holder);
        } else {
            holder = (ViewHolder) row_view.getTag();
        }
        holder.statusImage.setVisibility(View.INVISIBLE);
        holder.attachmentIcon.setVisibility(View.INVISIBLE);
        holder.comment.setVisibility(View.INVISIBLE);
        holder.shortcode.setVisibility(View.INVISIBLE);
        holder.retestDate.setVisibility(View.INVISIBLE);
        holder.retestDateLabel.setVisibility(View.INVISIBLE);
        String elementName = ((StructureResultHelper) node.node).getName();
        holder.description.setText(elementName);
        Resources rs = PatApplication.getAppResources();
        Drawable _icon = rs.getDrawable(((StructureResultHelper) node.node).getIconResId());
        holder.icon.setImageDrawable(_icon);
        // Checkbox state always comes from mSelectedItems, so recycled checkboxes never keep
        // another node's state.
        if (mSelectedItems.contains(node.node)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // A new listener is set on every bind so it captures the node now shown in this row; it
        // reads the checkbox state after the click has toggled it.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    applyCheck(TreeAdapter.this, true, node);
                } else {
                    applyCheck(TreeAdapter.this, false, node);
                }
            }
        });

        if (((StructureResultHelper) node.node).hasFileAttachments()) {
            holder.attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentIcon.setVisibility(View.INVISIBLE);
        }
        if (!((StructureResultHelper) node.node).hasMeasurement()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (((StructureResultHelper) node.node).getBaseObjectId() == 42 ||
                    ((StructureResultHelper) node.node).getBaseObjectId() == 54 ||
                    ((StructureResultHelper) node.node).getBaseObjectId() == 35) {
                holder.retestDateLabel.setVisibility(View.VISIBLE);
                showPassResult(node, holder.statusImage);
                holder.description.setBackgroundResource(R.drawable.list_item_title_background_appliance);
                StructureResultHelper applianceNode = (StructureResultHelper) node.node;
                String retestDate = applianceNode.getRetestDateDisplay();

                if (retestDate != null) {
                    holder.retestDate.setVisibility(View.VISIBLE);
                    holder.retestDate.setText(retestDate);
                    // Uses the alertPeriod field as it stands: a return value of 1 selects the
                    // alert background, 0 the warning background, and any other value keeps the
                    // transparent background set just before.
                    int alertVal = applianceNode.compareRetestDate(alertPeriod);
                    holder.retestDate.setBackgroundResource(android.R.color.transparent);
                    if (alertVal == 1) {
                        holder.retestDate.setBackgroundResource(R.drawable.retest_date_alert);
                    }
                    if (alertVal == 0) {
                        holder.retestDate.setBackgroundResource(R.drawable.retest_date_warning);
                    }
                }
            } else {
                holder.retestDate.setVisibility(View.GONE);
                holder.retestDateLabel.setVisibility(View.GONE);
                holder.description.setBackgroundResource(R.drawable.list_item_title_background_object);
            }

            // Shortcode comes from the first raw value of parameter 255 plus the suffix of any
            // matching custom autotest entry. For "A-12" with suffix "x", the two-part split shows
            // "12x"; a value with no dash or with more than one dash is shown whole with the
            // suffix.
            StructureParameterBase param = ((StructureResultHelper) node.node).getStructureObject().getStructureParameters().getById(255);
            String post_fix = "";
            if (((StructureResultHelper) node.node).getStructureObject().getStructureAutotest() != null) {
                AutotestEntries autotestEntries = InterLayerBase.getActiveProject().customAutotestEntries.find(((StructureResultHelper) node.node).getStructureObject().getStructureAutotest());
                if (autotestEntries != null) post_fix = "" + autotestEntries.suffix;
            }
            if (param != null) {
                String retv = null;
                if (param.getValues().size() > 0) {
                    retv = ((DataValue) param.getValues().get(0)).getRawValue();
                }
                if (retv != null) {
                    if (retv.length() > 0) {
                        holder.shortcode.setVisibility(View.VISIBLE);
                        String[] split0 = retv.split("-");
                        if (split0.length == 2) {
                            holder.shortcode.setText(split0[1] + post_fix);
                        } else holder.shortcode.setText(retv + post_fix);
                    }
                } else holder.shortcode.setVisibility(View.INVISIBLE);
            }
            String comment = ((StructureResultHelper) node.node).getComment();
            // An empty comment leaves the view INVISIBLE from the reset above, while a null
            // comment removes it with GONE.
            if (comment != null) {
                if (comment.length() > 0) {
                    holder.comment.setVisibility(View.VISIBLE);
                    holder.comment.setText(comment);
                }
            } else {
                holder.comment.setVisibility(View.GONE);
            }
        } else {
            // Marks measurement rows so bindRow gives them left and right margins.
            node.checked = true;
            holder.checkBox.setVisibility(View.INVISIBLE);
            String txt = ((StructureResultHelper) node.node).getDisplayValue();
            showTestResult(node, holder.statusImage);
            if (txt != null) {
                holder.retestDate.setVisibility(View.VISIBLE);
                holder.retestDate.setText(txt);
            }
            String comment = ((StructureResultHelper) node.node).getComment();
            if (comment != null) {
                if (comment.length() > 0) {
                    holder.comment.setVisibility(View.VISIBLE);
                    holder.comment.setText(comment);
                }
            } else {
                holder.comment.setVisibility(View.GONE);
            }
            holder.description.setBackgroundResource(R.drawable.list_item_title_background_measurement);
        }

        return bindRow(row_view, node);
    }

    @Override
    public int getViewTypeCount() {

        return 1;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    /**
     * Each check icon raises indentWidth to at least its own width and then divides it. With
     * indentWidth 0 and both icons 40 px wide: close gives max(0,40)/4 = 10, then open gives
     * max(10,40)/2 = 20. A later setIndentWidth(100) gives max(100,40)/4 = 25, then max(25,40)/2 =
     * 20.
     */
    public final void updateIndent() {
        if (check_close != null) {
            indentWidth = Math.max(indentWidth, check_close.getIntrinsicWidth()) / 4;
        }
        if (check_open != null)
            indentWidth = Math.max(indentWidth, check_open.getIntrinsicWidth()) / 2;
    }

    /**
     * With indentWidth 20, a level-2 node gets 20 px without checkbox mode and 40 px with it; a
     * level-1 node without checkbox mode gets 0.
     */
    public int getIndentPadding(TreeNodeInfo node) {
        return indentWidth * (node.level + (checkboxMode ? 1 : 0) - 1);
    }

    /**
     * addAll appends, so calling it with true again adds the checked items a second time; false
     * empties the list.
     */
    public final void syncExpanded(boolean select) {
        if (select) {
            mExpanded.addAll(mSelectedItems);
        } else {
            mExpanded.clear();
        }
    }

    /**
     * Replaces the selection set and the highlight list with new instances, resets the tree and
     * clears the pending item before refreshing.
     */
    public void reset() {
        mSelectedItems = new LinkedHashSet<>();
        mExpanded = new ArrayList<>();
        datasource.reset();
        pendingItem_Structure = null;
        datasource.refresh(false);
    }

    public void onDataChanged() {

    }

    /**
     * The row layout must have the indicator ImageView as child 0 and a ConstraintLayout with
     * LinearLayout params as child 1, or the casts fail.
     */
    public final View bindRow(View row_view, TreeNodeInfo node) {
        final int padding = getIndentPadding(node);
        row_view.setPadding(padding, 0, 0, 0);

        ViewGroup rowViewGroup = (ViewGroup) row_view;
        ImageView indicator = (ImageView) rowViewGroup.getChildAt(0);
        indicator.setTag(node.node);
        // The expand indicator appears only for nodes with children in checkbox mode while no
        // filter selection is active.
        if (node.withChildren && checkboxMode && this.datasource.getSelectedNodes().size() == 0) {
            indicator.setVisibility(View.VISIBLE);
            final Drawable drawable = getRowIcon(node);
            indicator.setImageDrawable(drawable);
            indicator.setOnClickListener(clickListener);
        } else {
            indicator.setOnClickListener(null);
            indicator.setVisibility(View.INVISIBLE);
        }
        indicator.setScaleType(ImageView.ScaleType.CENTER);

        ConstraintLayout constraintLayout = (ConstraintLayout) rowViewGroup.getChildAt(1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) constraintLayout.getLayoutParams();
        // Measurement rows, marked checked in getView, get the right margin on both sides; other
        // rows get none.
        if (node.checked) {
            params.leftMargin = rightMargin;
            params.rightMargin = rightMargin;
            constraintLayout.setLayoutParams(params);

        } else {
            params.rightMargin = 0;
            params.leftMargin = 0;
            constraintLayout.setLayoutParams(params);

        }
        // The clicked element gets the selected box; membership in mExpanded is applied afterwards
        // and so takes priority over it.
        if (mSelectedElement != null) {
            if (node.treeGuid.equals(mSelectedElement.treeGuid)) {
                constraintLayout.setBackgroundResource(R.drawable.tree_box_drawable_selected);
            } else {
                constraintLayout.setBackgroundResource(R.drawable.tree_box_drawable);
            }
        } else {
            constraintLayout.setBackgroundResource(R.drawable.tree_box_drawable);
        }
        if (mExpanded != null) {
            if (mExpanded.size() > 0 && mExpanded.contains(node.node)) {
                constraintLayout.setBackgroundResource(R.drawable.tree_element_box_green);
            }
        }

        return row_view;
    }

    public void setCheckboxesEnabled(boolean b) {
        mCheckBoxesEnabled = b;
    }

    /**
     * Expands or collapses item through AsyncCaller. A node without children returns false, so no
     * refresh is made, but the busy message is still cleared. Errors clear the busy state and show
     * the exception text in a dialog.
     */
    public void onItemToggled(final StructureResultHelper item) {
        AsyncCaller.execute2(new AsyncCaller.Task() {
            @Override
            public Boolean call() {
                final TreeNodeInfo node = getDataSourceOf(TreeAdapter.this).getNodeInfo(item);
                if (!node.withChildren) return false;

                // Collapsing hides the subtree, and expanding shows only the node's direct level
                // through showNodeOnly.
                if (node.expanded) {
                    getDataSourceOf(TreeAdapter.this).hide(item);
                } else {
                    getDataSourceOf(TreeAdapter.this).showNodeOnly(item);
                }
                return true;
            }
        }, new AsyncCaller.Callback() {
            @Override
            public void onSuccess(Object result) {
                onDone((Boolean) result);
            }

            @Override
            public void onFailure(Exception e) {
                BusMessage busMessage = new BusMessage();
                busMessage.type = 2;
                busMessage.setActive(false);
                EventBus.getDefault().post(busMessage);
                Dialogs.showErrorDialog(TreeAdapter.this.getActivity(), e.toString());
            }

            @Override
            public void onProgress(String s) {

            }

            public void onDone(Boolean aBoolean) {
                BusMessage busMessage = new BusMessage();
                busMessage.type = 2;
                busMessage.setActive(false);
                EventBus.getDefault().post(busMessage);
                if (aBoolean) getDataSourceOf(TreeAdapter.this).refresh(false);
            }

        });

    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Observers are attached to StructureTree, so the list updates on its refresh calls, not on
     * notifyDataSetChanged of this adapter.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        datasource.registerDataSetObserver(observer);
    }

    /**
     * In checkbox mode a parent shows the close icon when expanded and the open icon when
     * collapsed; other rows get the background image, or the fallback from resolveIcon.
     */
    public Drawable getRowIcon(TreeNodeInfo node) {
        if (node.withChildren && checkboxMode) {
            if (node.expanded) return check_close;
            else return check_open;
        } else {
            return resolveIcon(backGroundImage);
        }
    }

    /**
     * The fallback selector is mutated so changes to it do not reach other users of the same
     * drawable resource.
     */
    public final Drawable resolveIcon(Drawable icon) {

        if (icon == null) {
            return mActivity.getResources().getDrawable(R.drawable.list_selector_background).mutate();
        } else {
            return icon;
        }
    }

    public StructureTree getDataSource() {
        return datasource;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        datasource.unregisterDataSetObserver(observer);
    }

    /**
     * Splits "text:mode": "abc:6" gives value "abc" and mode 6, while "abc:x" gives mode 5 after
     * the parse error. A string without a colon makes the index lookup throw, which is not caught
     * here.
     */
    public final FilterQuery parseQuery(String value) {
        String[] serial_nr = value.split(":");
        String sn = serial_nr[0];
        FilterQuery q = new FilterQuery();
        q.value = sn;
        try {
            q.mode = Integer.parseInt(serial_nr[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            q.mode = 5;
        }
        return q;
    }

    /**
     * Positions index the visible node list only, so collapsed nodes have no position.
     */
    public StructureResultHelper getElementAt(int index) {
        return (StructureResultHelper) datasource.getVisibleNodes().get(index);
    }

    public TreeNodeInfo getNodeAt(int index) {
        return datasource.getNodeInfo(getElementAt(index));
    }

    /**
     * With singleClick true the node is also toggled. Any exception while looking up its node info
     * clears the current selection.
     */
    public void selectNode(final Object item, boolean singleClick) {

        if (singleClick) {
            onItemToggled((StructureResultHelper) item);
        }
        try {
            mSelectedElement = datasource.getNodeInfo((StructureResultHelper) item);
        } catch (Exception c) {
            mSelectedElement = null;
        }
    }

    /**
     * Keeps parents and children consistent in mSelectedItems, then passes the set to the listener
     * and refreshes the tree.
     */
    public final void applyCheckState(boolean checked, TreeNodeInfo node) {
        // Whether the node can have children comes from its base object's list of possible child
        // types, not from its current children.
        boolean hasChildren = ((BaseObject) ((StructureResultHelper) node.node).getStructureObject().getBaseObject()).getBasePossibleChildren().size() > 0;

        // Checking a node that already has a checked direct child clears its whole subtree and the
        // node instead of adding it, so a partly checked parent is emptied; otherwise the node and
        // all descendants without measurements are added.
        if (checked) {
            boolean hasCheckedParent = false;
            if (hasChildren) {
                hasCheckedParent = hasCheckedChild((StructureResultHelper) node.node);
                if (hasCheckedParent) {
                    if (uncollectChecked((StructureResultHelper) node.node)) {
                        mSelectedItems.remove(node.node);
                    }
                }
            }
            if (!hasCheckedParent) {
                if (!((StructureResultHelper) node.node).hasMeasurement()) {
                    mSelectedItems.add((StructureResultHelper) node.node);
                }
                collectChecked((StructureResultHelper) node.node);
            }
        } else {
            // Unchecking a collapsed parent clears its whole subtree, while an expanded parent
            // loses only its own entry because its children stay visible and can be unchecked one
            // by one. This branch returns early with refresh(false).
            if (hasChildren) {
                if (!node.expanded) {
                    if (uncollectChecked((StructureResultHelper) node.node))
                        mSelectedItems.remove(node.node);
                } else {
                    mSelectedItems.remove(node.node);
                }
                this.selectionListener.setSelectedItems(mSelectedItems);
                getDataSource().refresh(false);
                return;
            } else {
                // only uncheck when the parent itself is not checked
                if (!isCheckedByKey(((StructureResultHelper) node.node).getStructureObject().getParentId())) {
                    if (uncollectChecked((StructureResultHelper) node.node)) {
                        mSelectedItems.remove(node.node);
                    }
                }
            }
        }
        // The listener receives the same set instance that the adapter keeps changing.
        this.selectionListener.setSelectedItems(mSelectedItems);
        datasource.refresh(true);

    }

    /**
     * Caches row child views so recycled rows skip repeated findViewById calls.
     */
    public static class ViewHolder {
        public TextView description;
        public TextView comment;
        public TextView shortcode;

        public TextView retestDate;
        public TextView retestDateLabel;

        public CheckBox checkBox;
        public ImageView icon;
        public ImageView attachmentIcon;
        public ImageView statusImage;
    }

    /**
     * Mode defaults to 5 (substring match); parseQuery also falls back to 5 when the mode text is
     * not a number.
     */
    public static class FilterQuery {
        public String value;
        public int mode = 5;

    }
}
