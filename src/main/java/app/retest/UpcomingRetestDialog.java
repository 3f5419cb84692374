/*
 * Full-screen dialog that scans the projects found in the device's project directory for appliance
 * structure objects whose parameter 257 holds a date within a chosen range, and lists them grouped
 * under their project. onCreate sets the default range and registers on the event bus, and
 * onCreateView wires the list, the range picker and the start and stop buttons. searchRetests runs
 * the scan as a background task through AsyncCaller, checking the volatile searchInterrupted flag
 * before each project. Its callback refills the shared retestItems list that the adapter displays.
 * Clicking any row except the placeholder opens that row's project in MainPagerActivity and closes
 * the dialog.
 */
package app.retest;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.dialog2.DateFilterDialog;
import app.dialogs.ElementListDialog;
import app.util.AsyncCaller;
import app.util.DebugLog;
import app.util.LogTag;

import storage.StorageUtils;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureParameterBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Upcoming retest dialog.
 */
public class UpcomingRetestDialog extends DialogFragment {

    /**
     * When true, the search logs each match and shows toasts for parse errors and for the full
     * result.
     */
    public boolean debugEnabled = false;
    public String logTag = LogTag.getLogTag() + UpcomingRetestDialog.class.getSimpleName();

    /**
     * The same list instance is handed to the adapter, so results are applied by clearing and
     * refilling it in place. onDestroy sets it to null, which tells a late search callback to drop
     * its result.
     */
    public List retestItems;
    public boolean searchActive = false;
    /**
     * Range bounds; only their date part is compared, and both ends are inclusive.
     */
    public DateTime fromDate;
    public DateTime toDate;

    public ProgressBar progressBar;

    // Shown date range.
    public TextView dateFromText;
    public TextView dateToText;

    public Locale locale;

    public RetestModuleAdapter adapter;

    /**
     * When true, each successfully parsed retest date is logged with its project and object.
     */
    public boolean logDates = false;

    // Flag for halting search of retests.
    public volatile boolean searchInterrupted = false;

    public static UpcomingRetestDialog newInstance() {
        UpcomingRetestDialog fragment = new UpcomingRetestDialog();
        // An empty arguments bundle is attached; the dialog reads no arguments.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Subscribe to all events needed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Normal style with the full-screen theme.
        setStyle(0, R.style.Dialog_FullScreen);
        // Register on the event bus once.
        if (!EventBus.getDefault().isRegistered(this)) {
            // The guard avoids registering the same instance twice if onCreate runs again on it.
            EventBus.getDefault().register(this);
        }
        // Created here, before onCreateView, so the adapter is always given a non-null list.
        retestItems = new ArrayList();
        fromDate = DateTime.now();
        // Default range runs from now to 28 days ahead.
        toDate = DateTime.now().plusWeeks(4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upcomming_big_retests_fragment_dialog, container, false);
        getDialog().setTitle(R.string.upcoming_retest_dialog_title);
        // Read here for updateDateLabels and the RetestItem constructor, which both format dates
        // with it.
        locale = getResources().getConfiguration().locale;
        Button dateRangeDialogButton = (Button) view.findViewById(R.id.upcoming_retest_dialog_period_selection_button);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        dateFromText =  (TextView) view.findViewById(R.id.dateFromText);
        dateToText = (TextView) view.findViewById(R.id.dateToText);



        // The progress bar stays hidden until a search starts.
        progressBar.setVisibility(View.GONE);
        adapter =  new RetestModuleAdapter(getActivity(), retestItems);
        ListView list = (ListView) view.findViewById(R.id.upcomming_retest_element_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RetestItem item = (RetestItem) adapter.getItem(position);
                // Open the project of the clicked item, unless it is the empty placeholder.
                if (!item.guid.equals("-1")) {
                    Intent i = new Intent(getActivity(), MainPagerActivity.class);
                    // For appliance rows projectGuid is the owning project's guid, and for project
                    // rows it is their own guid, so both kinds open the project.
                    i.putExtra("project_to_open", item.projectGuid);
                    startActivity(i);
                    dismiss();
                }
            }
        });

        list.setAdapter(adapter);

        dateRangeDialogButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateRangeDialog();
                // Stops a running search at its next per-project check. That search keeps the
                // range it started with, because searchRetests received the dates as parameters.
                searchInterrupted = true;
            }
        });

        Button startSearch = (Button) view.findViewById(R.id.buttonStartSearch);
        startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current range values; changing the range later does not affect this
                // search.
                searchRetests(retestItems, fromDate ,toDate);
            }
        });

        Button stopSearch = (Button) view.findViewById(R.id.buttonStopSearch);
        stopSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInterrupted = true;
            }
        });

        updateDateLabels();

        // Minimum width is 90 percent of the screen width, rounded down to whole hundreds first: a
        // width of 1080 gives 1080 / 100 = 10, times 90 = 900.
        view.setMinimumWidth((ElementListDialog.screenWidth(requireContext()) / 100) * 90);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the background scan at its next check, and the null list below makes handleResults
        // discard any result still on its way.
        searchInterrupted = true;
        retestItems=null;
    }

    /**
     * Refills in place rather than replacing the list, because the adapter holds this exact
     * instance.
     */
    public void showResults(List items) {
        retestItems.clear();
        this.retestItems.addAll(items);
        adapter.notifyDataSetChanged();
    }



    public final void searchRetests(final List retests, final DateTime fromDate, final DateTime toDate) {

        progressBar.setVisibility(View.VISIBLE);
        // Resets the flag so a stop or range change from an earlier search does not end this one
        // at once.
        searchInterrupted = false;
        retests.clear();
        adapter.notifyDataSetChanged();
        // Matches are collected in a separate list, so the background task never touches the list
        // the adapter is showing.
        final List result = new ArrayList();

        AsyncCaller.execute2(new AsyncCaller.Task() {
            @Override
            public List call() {

                // Get all available projects on this device.
                List<BaseStructureProject> projects = InterLayerBase.getAvailableProjects(new File(StorageUtils.getDirectoryPath(PatApplication.getContext(), InterLayerBase.PROJECT_DIRECTORY,false)));
                // Raw values must match this pattern; anything else throws during parsing, and the
                // catch below handles it.
                DateTimeFormatter formatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");

                BaseStructureProject project = null;
                for (int i=0, s=projects.size(); i<s; i++) {
                    // Project.
                    project = projects.get(i);
                    // The project header is built for every project but added only once one of its
                    // appliances matches, so projects without matches produce no row.
                    RetestItem retestProjectItem = new RetestItem(project.get_GuId(), project.getProjectName(), LocalDate.now(), project.get_GuId(), true);
                    // Search was interrupted.
                    if (searchInterrupted) {
                        Log.i(logTag, "Search interrupted.");
                        break;
                    }
                    boolean projectAdded = false;
                    // Loads parameter 257 for the project's structure objects so that getById(257)
                    // below can find it.
                    project.LoadProjectStructureObjectsParameter(257);
                    StructureParameterBase parameterBase;
                    // Check all structure objects to determine if needed data is present in here.
                    for (StructureObject obj : project.get_baseStructureList()) {
                        // Structure object is an appliance.
                        if (obj.getBaseObjectId() == 54 || obj.getBaseObjectId() == 42) {
                             parameterBase = obj.getStructureParameters().getById(257);
                            // Objects lacking the parameter or any value for it are skipped
                            // silently.
                            if (parameterBase == null || parameterBase.getValues().size() <= 0) {
                                continue;
                            }

                            // Retest has value. If that is true, this is an found object.
                            String retestDate = ((DataValue) obj.getStructureParameters().getById(257).getValues().get(0)).getRawValue();
                            LocalDate retestLocalDate;
                            if (retestDate.length() > 0) {
                                try {
                                    retestLocalDate = formatter.parseDateTime(retestDate).toLocalDate();
                                    if (logDates) {
                                        Log.d("TEST_DATES", retestProjectItem.toString() + "( " + obj.toString() + ")");
                                    }
                                    // Appliance has retest date that is located between selected period.
                                    if (retestLocalDate.isBefore(toDate.toLocalDate().plusDays(1)) && retestLocalDate.isAfter(fromDate.toLocalDate().minusDays(1))) {
                                        RetestItem rti = new RetestItem(project.get_GuId(), obj.getName(), retestLocalDate, obj.getGuId(), false);
                                        // If project item is not added in result, add it. And set flag to true, so it can't be added again.
                                        if (!projectAdded) {
                                            result.add(retestProjectItem);
                                            if (debugEnabled)
                                                Log.d(logTag, "Found project: " + retestProjectItem);
                                            projectAdded = true;
                                        }
                                        // Add found appliance to the result.
                                        result.add(rti);
                                        if (debugEnabled)
                                            Log.d(logTag, "Found appliance: " + rti);
                                    }
                                } catch (Exception e) {
                                    final String msg = "Error parsing project: " + project.getProjectName() + "/" + project.get_GuId() + "/ " + "Element name: " + obj.getName() + " /Error: " + e.getMessage();
                                    Log.e(logTag, msg);
                                    if (debugEnabled)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                }
                            } else {
                                Log.e(logTag, "Retest value null");
                            }
                        }
                    }
                }
                // Dispose of all loaded projects.
                projects.clear();
                // Return parsing result.
                return result;
            }
        }, new AsyncCaller.Callback() {
            @Override
            public void onSuccess(Object result) {
                // The raw Object result is the list returned by call().
                handleResults((List) result);
            }

            @Override
            public void onProgress(String info) {

            }

            @Override
            public void onFailure(Exception e) {
                Log.e(logTag, "Error parsing projects" + e.getMessage());
                Toast.makeText(getActivity(), "Error parsing projects: " + e.getMessage(), Toast.LENGTH_LONG).show();
                // Hides the progress bar so a failed search does not leave it spinning.
                progressBar.setVisibility(View.GONE);
            }

            public void handleResults(List result) {
                // A null list means the dialog was destroyed while the search ran, so the result
                // is dropped.
                if (retestItems == null) {
                    return;
                }
                if (result.size() == 0) {
                    // Add custom item to List view.
                    Toast.makeText(getActivity(), R.string.nothing_found_in_time_period, Toast.LENGTH_SHORT).show();
                    // The placeholder has guid "-1" and isProject true. The adapter shows it as a
                    // blank section row, and clicks on it are ignored.
                    result.add(new RetestItem("-1", "Empty", new LocalDate(), "-1", true));
                    if (debugEnabled)
                        DebugLog.log(result.toString(), true);
                }
                if (debugEnabled)
                    Toast.makeText(getActivity(), ("Found" + result), Toast.LENGTH_LONG).show();

                showResults(result);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public final void updateDateLabels() {
        // The labels exist only after onCreateView; onApplied may call this at any time.
        if (dateFromText == null || dateToText==null)
            return;

        // Uses the locale's short date style, matching the format of each RetestItem's date text.
        DateTimeFormatter formatter = DateTimeFormat.shortDate().withLocale(locale);
        String fromDateString = fromDate.toLocalDate().toString(formatter);
        String toDateString = toDate.toLocalDate().toString(formatter);

        dateFromText.setText(fromDateString);
        dateToText.setText(toDateString);
    }

    public final void showDateRangeDialog() {
        // Any earlier filter dialog with the same tag is removed in the same transaction, so only
        // one is ever shown.
        FragmentTransaction  ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("datetime_filter_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DateFilterDialog filterDialog = DateFilterDialog.newInstance("");
        filterDialog.setListener(new DateFilterDialog.FilterListener() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onApplied(DateFilterDialog.DateRange dateRange) {
                // Only the range and labels change here; the list is refreshed when the start
                // button is pressed again.
                fromDate = dateRange.getFrom();
                toDate = dateRange.getTo();
                updateDateLabels();
            }
        });
        // Add the filter dialog to the transaction and commit it.
        ft.add(filterDialog, "datetime_filter_dialog");
        ft.commit();
    }


    /**
     * An inner class because its constructor formats the date with the enclosing dialog's locale.
     * Project headers, appliances and the placeholder all use it, told apart by isProject and the
     * "-1" guid.
     */
    public class RetestItem {

        public String projectGuid;
        public String name;
        public LocalDate retestDate;
        public String retestDateText;
        public String guid;
        public boolean isProject;

        public RetestItem(String projectGuid, String name, LocalDate retestDate, String guid, boolean isProject) {

            DateTimeFormatter formatter = DateTimeFormat.shortDate().withLocale(locale);
            this.projectGuid = projectGuid;
            this.name = name;
            this.retestDate = retestDate;
            // The date text is fixed at construction time, so the adapter only reads a string.
            this.retestDateText = retestDate.toString(formatter);
            this.guid = guid;
            this.isProject = isProject;
        }

        @Override
        public String toString() {
            return "name='" + name + '\'' +
                    ", retestDate='" + retestDate + '\'' +
                    ", guid='" + guid + '\'';
        }
    }

    @Subscribe
    public void onEvent(BaseObject baseObject) {

    }

    @Override
    public int getTheme() {
        // Returns the same style that onCreate passes to setStyle.
        return R.style.Dialog_FullScreen;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
