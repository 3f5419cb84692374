/*
 * Shows a dialog listing autotest table definitions for an instrument. The tables come from a
 * bundled definition asset and are filled in from a raw autotest string. onResume reads the
 * arguments that newInstance stored, opens the database, sets the static instrument name and calls
 * setupAdapter, which starts loadAutotests. The loading task takes the raw string either from the
 * data argument or from the database by selected id, then picks an asset by instrument model (86
 * or 22) and passes the tables to one of two filters. For model 86 the string is parsed into
 * definitions whose values are copied onto matching tables; for model 22 each character of a
 * positional test code selects a field option through mapTestCodeChar. The callback refills the
 * shared autotests list, reapplies expanded groups and notifies the adapter, while
 * onSaveInstanceState and onActivityCreated carry the selected id and expansion state across
 * recreation.
 */
package app.autotest2;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import logging.AppLogger;

import app.util.AsyncCaller;
import app.util.LogTag;
import app.appliance.RegionHelper;
import app.autotest.AutotestUtils;

import autotest.storage.AutotestDatabase;
import autotest2.AutotestDefinitions;
import autotest2.AutotestUtils.ParseResult;
import autotest2.ParameterDefinition;
import autotest2.ParameterDefinition.ValueDefinition;
import autotest2.TableDefinition;

import payload.VersionedPayloadParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

public class DrateRexFragment extends androidx.fragment.app.DialogFragment {
    public ExpandableListView expandableListView;
    public AutotestDatabase database = null;
    public String logTag = LogTag.getLogTag() + "/" + DrateRexFragment.class.getSimpleName();
    /**
     * Id used to look up the raw autotest and the title in the database; onActivityCreated sets it
     * from saved state or from the "index" argument, which is 0 when absent.
     */
    public long selectedAutotestId;
    /**
     * Stays null until restored from saved state, so on a first show expandGroups expands nothing.
     */
    public boolean[] expandedGroups;
    /**
     * Created empty in setupAdapter and passed to the adapter; the load callback clears and
     * refills this same list rather than assigning a new one.
     */
    public List autotests;

    public AutotestAdapter adapter;
    /**
     * Only gates the Log.d traces on the sigma test code path.
     */
    public boolean debugEnabled = false;
    public int instrumentModel;

    public boolean welding;
    public static String instrumentName;

    /**
     * Read from the "fw" argument; for model 86 any value above 0.0 selects the QRCODE_VER33
     * definition asset, otherwise QRCODE_VER3.
     */
    public double firmwareVersion;

    /**
     * When true the raw autotest comes from the data argument instead of the database, and no
     * title is looked up in the database.
     */
    public boolean justCheckAutotest;

    public String data;


    /**
     * Packs the five parameters into the argument Bundle, which the framework keeps across
     * recreation; onResume reads them back under the same keys, with the firmware version i stored
     * as "fw". No "index" key is written here, so loadSelectedAutotestId yields 0 for dialogs
     * built this way.
     */
    public static DrateRexFragment newInstance(String data, int instrumentModel, boolean welding, boolean justCheckAutotest, double i) {
        DrateRexFragment f = new DrateRexFragment();
        Bundle bdl = new Bundle();
        bdl.putString("data", data);
        bdl.putInt("instrumentModel", instrumentModel);
        bdl.putDouble("fw", i);
        bdl.putBoolean("welding", welding);
        bdl.putBoolean("justCheckAutotest", justCheckAutotest);
        f.setArguments(bdl);
        return f;
    }

    /**
     * Needs the view from onCreateView, so it runs from onResume; each call builds a fresh empty
     * list and adapter, dropping entries from an earlier resume, then starts a load.
     */
    private void setupAdapter() {

        Log.e(logTag, "Setting adapter !!!!!");
        autotests = new ArrayList<TableDefinition>();
        expandableListView = getView().findViewById(R.id.expandableListDrateRex);

        adapter = new AutotestAdapter(autotests, firmwareVersion, getActivity(), null);
        // Places the group indicator between 0 and 20 pixels from the left edge of each row.
        expandableListView.setIndicatorBounds(0, 20);

        expandableListView.setAdapter(adapter);
        expandableListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        adapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {

                super.onChanged();

            }

        });

        // selectedAutotestId comes from getLong with default 0, so this check fails only for a
        // negative stored id.
        if (selectedAutotestId >= 0) {

            loadAutotests();

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.autotest_editor_layout, container, false);
        return view;
    }

    /**
     * Used for model 86. The id-72 loop removes entries from the caller's list, not from a copy.
     * With a non-empty raw string the tables go to parseAndFilterAutotests; with an empty one each
     * remaining table is copied with the copy constructor and returned without anything being
     * enabled or filled in here.
     */
    public final List<TableDefinition> filterAutotestList(final LinkedList<TableDefinition> tables, String rawAutotest) {
        for (int i=0;i<tables.size();i++){
            if(tables.get(i).id ==72 ){
                tables.remove(i);
            }
        }


        if (rawAutotest.length() > 0) {

            return parseAndFilterAutotests(tables,rawAutotest);


        } else {

            List<TableDefinition> retVal = new ArrayList<>();
            for (TableDefinition tm : tables) {
                retVal.add(new TableDefinition(tm));
            }
            return retVal;
        }
    }


    /**
     * Used for model 22. The region code is read from default shared preferences, and only
     * category 512 with variant 0 sets allowInsulationProbe. Without it, tables of type 11 are
     * left out on both branches; for example, a region with category 512 and variant 1 drops them.
     */
    public final List<TableDefinition> filterSigmaAutotests(final LinkedList<TableDefinition> tables, String testCodeRaw) {

        String region = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext()).getString("region", RegionHelper.defaultRegion);
        RegionHelper.RegionCode regionCode = new RegionHelper.RegionCode(region);

        boolean allowInsulationProbe = regionCode.category == 512 && regionCode.variant == 0;

        // A non-empty code goes through the same type 11 check inside filterAutotestsBySigmaCode;
        // an empty code only yields copies.
        if (testCodeRaw.length() > 0) {
            return filterAutotestsBySigmaCode(tables, testCodeRaw, allowInsulationProbe);

        } else {
            List<TableDefinition> retVal = new ArrayList<>();
            for (TableDefinition tm : tables) {
                if (allowInsulationProbe || tm.type != 11) {
                    retVal.add(new TableDefinition(tm));
                }
            }
            return retVal;
        }

    }

    /**
     * Returns 0 when the arguments hold no "index" entry; getArguments() is non-null for instances
     * built by newInstance.
     */
    public long loadSelectedAutotestId() {
        Bundle bun = getArguments();
        selectedAutotestId =   bun.getLong("index", 0);
        return selectedAutotestId;
    }

    public final void loadAutotests() {

        // Shows the activity's indeterminate progress indicator, which both onSuccess and
        // onFailure hide again.
        getActivity().setProgressBarIndeterminateVisibility(true);

        // The Task builds the table list and the Callback applies it; both reach fragment state
        // through the static accessors further down.
        AsyncCaller.execute2(new AsyncCaller.Task() {

                                 @Override
                                 public List call() throws IOException, ParserConfigurationException, SAXException {
                                     String value;
                                    // In check-only mode the data argument is used directly;
                                    // otherwise the string is fetched by selected id and the
                                    // static instrument name, both of which onResume must have set
                                    // before this runs.
                                    if(isJustCheckAutotest(DrateRexFragment.this)){
                                        value=getData(DrateRexFragment.this);

                                    }else {
                                      value= getDatabase(DrateRexFragment.this).getAutotestDataById(getSelectedAutotestId(DrateRexFragment.this), getInstrumentName());


                                    }

                                     // Only models 86 and 22 have assets here; any other model
                                     // falls through to an empty list, and the dialog shows no
                                     // tables.
                                     switch (getInstrumentModel(DrateRexFragment.this)) {
                                         case 86: {
                                             AutotestDefinitions autotestDefinitions;
                                             // Firmware 0.0, the default when "fw" is missing,
                                             // selects the QRCODE_VER3 asset.
                                             if (getFirmwareVersion(DrateRexFragment.this) > 0.0) {
                                                 autotestDefinitions = AutotestDefinitions.load(AutotestUtils.openDefinitionAsset(VersionedPayloadParser.VersionType.QRCODE_VER33));
                                             } else {
                                                 autotestDefinitions = AutotestDefinitions.load(AutotestUtils.openDefinitionAsset(VersionedPayloadParser.VersionType.QRCODE_VER3));
                                             }
                                             LinkedList<TableDefinition>tables=autotestDefinitions.getDefinitions().getTables();
                                             return   runFilterAutotestList(DrateRexFragment.this, tables, value);
                                         }
                                         case 22: {
                                             // Both sigma variants go through the same filter;
                                             // only the asset differs.
                                             if (isWelding(DrateRexFragment.this)) {
                                                 AutotestDefinitions definitions = AutotestDefinitions.load(AutotestUtils.openSigmaWeldingAsset());
                                                 LinkedList<TableDefinition>tables=definitions.getDefinitions().getTables();
                                                 return runFilterSigmaAutotests(DrateRexFragment.this, tables, value);
                                             } else {
                                                 AutotestDefinitions definitions = AutotestDefinitions.load(AutotestUtils.openSigmaAsset());
                                                 LinkedList<TableDefinition>tables=definitions.getDefinitions().getTables();
                                                 return runFilterSigmaAutotests(DrateRexFragment.this, tables, value);
                                             }
                                         }
                                     }

                                     return new ArrayList<TableDefinition>();
                                 }

                             },
                new AsyncCaller.Callback() {

                    @Override
                    public void onSuccess(Object result) {
                        // The task returns a List of TableDefinition on every path, so this cast
                        // holds.
                        List<TableDefinition> tableModels = (List<TableDefinition>) result;

                        applyAutotests(tableModels);

                    }

                    // Refills in place, so autotests still refers to the list handed to the
                    // adapter in setupAdapter, then hides the indicator, reapplies saved expansion
                    // and notifies the adapter.
                    public void applyAutotests(List<TableDefinition> tableModels) {
                        getAutotests(DrateRexFragment.this).clear();
                        getAutotests(DrateRexFragment.this).addAll(tableModels);
                        DrateRexFragment.this.getActivity().setProgressBarIndeterminateVisibility(false);
                        DrateRexFragment.this.expandGroups(getExpandedGroups(DrateRexFragment.this));
                        getAdapter(DrateRexFragment.this).notifyDataSetChanged();
                    }

                    @Override
                    public void onProgress(String msg) {

                    }

                    @Override
                    public void onFailure(final Exception e) {
                        Toast.makeText(PatApplication.getContext(), PatApplication.getAppResources().getString(R.string.error_loading_autotest), Toast.LENGTH_LONG).show();
                        Log.e(getLogTag(DrateRexFragment.this), "Error loadin autotest in editor:" + e);// Print the error.
                        AppLogger.getInstance().logException(e);
                        // Hides the indicator as onSuccess does, so a failed load does not leave
                        // it showing.
                        DrateRexFragment.this.getActivity().setProgressBarIndeterminateVisibility(false);

                    }
                }

        );
    }






    /**
     * Opens the database again before the lookup; if that fails, only a log line and a toast
     * follow and the title stays as it was. The id is passed as a decimal string, so 15 becomes
     * "15". This sets the activity title, not the dialog title that onResume sets to "Autotest".
     */
    public void setTitleFromDatabase(long selectedAutotestId) {
        if (!database.openDB()) {
            Log.e(logTag, "Problem opening database for autocomplete list");
            Toast.makeText(getActivity(), R.string.error_opening_database_toast, Toast.LENGTH_LONG).show();
        } else {


            String autotestName = database.getAutotestNameById(selectedAutotestId + "", getInstrumentName());
            getActivity().setTitle(autotestName);

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // database is only created in onResume(), so it can still be null here.
        if (database != null) {
            database.closeDB();
        }
    }

    /**
     * Copies selections from parsed fields onto a table's fields by matching index. A field with
     * parameter id 154 is always given a fresh enabled value with index "1" and skips the search.
     * For other fields, each standard field with the same index is copied in turn, so the last
     * match wins; with no match, selectedValue is left unchanged.
     */
    public final void copyMatchedFieldValues(List<ParameterDefinition> userAutotestList, List<ParameterDefinition> standardAutotest) {
        for (ParameterDefinition fd : userAutotestList) {
            if (fd.newMoParameterId == 154) {
                fd.selectedValue = new ValueDefinition(new ValueDefinition("1", "enabled", "", true, ""));
                continue;
            }
            for (ParameterDefinition fd2 : standardAutotest) {
                if (fd.index == fd2.index) {
                    fd.selectedValue = new ValueDefinition(fd2.selectedValue);
                }
            }
        }
    }

    /**
     * Reads the code character at index, maps it through mapTestCodeChar for this field and table
     * type, and stores a copy of the first option whose index starts with the mapped character.
     * For example, on a type 8 table a parameter 154 field with code character 'K' maps to '1' and
     * picks the option indexed "1". With no match it returns false and leaves selectedValue
     * untouched; an index past the end of the code makes charAt throw
     * StringIndexOutOfBoundsException.
     */
    public final boolean matchFieldOption(ParameterDefinition fd, String testCodeRaw, int index, int mainParameterType) {

        char testCodeChar = testCodeRaw.charAt(index);
        for (ValueDefinition valdef : (List<ValueDefinition>) fd.getValues()) {
            // The mapping does not depend on valdef, so every pass computes the same character.
            char mappedChar = mapTestCodeChar(fd, testCodeRaw, index, mainParameterType, testCodeChar);
            if (valdef.index.charAt(0) == mappedChar) {
                fd.selectedValue = new ValueDefinition(valdef);
                return true;
            }

        }
        return false;
    }


    public void expandGroups(boolean[] expandedGroups) {
        // A null or empty array leaves every group as it is.
        if (expandedGroups != null && expandedGroups.length > 0) {
            for (int i = 0; i < expandedGroups.length; i++) {
                if (expandedGroups[i]) {
                    expandableListView.expandGroup(i);
                }
            }
        }
    }



    /**
     * For model 86. parseDefinitions reads the raw string against the asset tables; a status of -1
     * only produces a toast, and whatever definitions came back are still applied. Each asset
     * table is copied, and a copy whose type and subtype both equal those of a parsed definition
     * is enabled and receives that definition's field values. Copies without a match are returned
     * as they came from the asset.
     */
    public final List<TableDefinition> parseAndFilterAutotests(final LinkedList<TableDefinition> tables, String rawAutotest) {

        ParseResult result = autotest2.AutotestUtils.parseDefinitions(rawAutotest, tables);
        if (result.status == -1) {
            // Posted with runOnUiThread so the toast is shown on the UI thread even when this runs
            // inside the loading task.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DrateRexFragment.this.getActivity().getApplicationContext(), "There was error parsing some of downloaded autotests.", Toast.LENGTH_LONG).show();
                }
            });
        }


        List<TableDefinition> retVal = new ArrayList<>();
        for (TableDefinition tm : tables) {
            retVal.add(new TableDefinition(tm));
        }

        for (TableDefinition userSelected : retVal) {
            for (TableDefinition standardAutotest : (List<TableDefinition>) result.definitions) {
                // If several parsed definitions share a type and subtype, each is applied in
                // order, and later ones overwrite field values from earlier ones.
                if (userSelected.type == standardAutotest.type && userSelected.subtype == standardAutotest.subtype) {
                    userSelected.setEnabled(true);
                    copyMatchedFieldValues((List<ParameterDefinition>) userSelected.getValues(), (List<ParameterDefinition>) standardAutotest.getValues());
                }
            }
        }

        return retVal;
    }


    /**
     * For model 22. The raw string is a positional code: a field with index n reads character n -
     * 1, so index 1 reads the first character. Tables of type 11 are dropped unless insulationProb
     * is true. In each copied table the parameter 154 field decides whether the table is enabled,
     * then each field selects its option through matchFieldOption.
     */
    public final List<TableDefinition> filterAutotestsBySigmaCode(final LinkedList<TableDefinition> tables, String rawAutotest, boolean insulationProb) {
        List<TableDefinition> retVal = new ArrayList<>();
        for (TableDefinition tm : tables) {
            if (insulationProb || tm.type != 11) {
                retVal.add(new TableDefinition(tm));
            }
        }

        if (debugEnabled) {
            Log.d(logTag, "Sigma testcode> " + rawAutotest);
        }
        for (TableDefinition parenTableDef : retVal) {
            for (ParameterDefinition fieldDef : (List<ParameterDefinition>) parenTableDef.values) {
                if (fieldDef.newMoParameterId == 154) {

                    int index = fieldDef.index - 1;
                    // For tables other than types 8 and 1, a code character with numeric value
                    // above 0 enables the table. '0' does not, '3' does, and letters count too
                    // since getNumericValue gives 10 for 'A'. Characters that are neither digits
                    // nor letters give a negative value and leave the table disabled.
                    if (parenTableDef.type != 8 && parenTableDef.type != 1) {
                        char testCodeChar = rawAutotest.charAt(index);

                        int charval = Character.getNumericValue(testCodeChar);
                        if (charval > 0) {
                            parenTableDef.setEnabled(true);
                        }

                        boolean fieldMatched = matchFieldOption(fieldDef, rawAutotest, fieldDef.index - 1, parenTableDef.type);
                        if (!fieldMatched) {
                            Log.e(logTag, "Didnt find autotest value for:" + parenTableDef.name + " " + fieldDef + "testcode char> " + charval + " testcode " + rawAutotest);
                        }
                    } else {

                        char testCodeChar = rawAutotest.charAt(index);

                        // For types 8 and 1 only certain letters enable the table: J, K, N or O
                        // for type 8 and I, K, M or O for type 1. These are the same sets that
                        // mapTestCodeChar maps to '1' for this field, so 'K' enables either type
                        // and selects option '1'.
                        if (parenTableDef.type == 8 && (testCodeChar == 'J' || testCodeChar == 'K' || testCodeChar == 'N' || testCodeChar == 'O')) {
                            parenTableDef.setEnabled(true);
                        }

                        if (parenTableDef.type == 1 && (testCodeChar == 'I' || testCodeChar == 'K' || testCodeChar == 'M' || testCodeChar == 'O')) {
                            parenTableDef.setEnabled(true);
                        }

                    }
                }

                // Runs for every field, parameter 154 fields included; a miss is only logged and
                // leaves that field's selectedValue as it was.
                int index = fieldDef.index - 1;
                boolean fieldMatched = matchFieldOption(fieldDef, rawAutotest, index, parenTableDef.type);
                if (!fieldMatched) {
                    char testCodeChar = rawAutotest.charAt(index);
                    Log.e(logTag, "Didnt find autotest value for:" + parenTableDef.name + " " + fieldDef + "testcode char> " + testCodeChar + " testcode " + rawAutotest);
                }
            }


        }

        return retVal;
    }


    // Maps a raw test code character to the option index character it selects for this field.
    public final char mapTestCodeChar(ParameterDefinition fd, String testCodeRaw, int index, int mainParameterType, char testCodeChar) {
        // Parameter 154 on a type 8 table: the letters J, K, N and O give option '1', and any
        // other character gives '0'.
        if (mainParameterType == 8 && fd.newMoParameterId == 154) {
            char charval = testCodeChar;
            if (debugEnabled) {
                Log.d(logTag, "Sigma POLARITY enabled testcode char> " + charval + " at " + index);
            }

            if (charval == 'J' || charval == 'K' || charval == 'N' || charval == 'O') {
                return '1';
            } else {
                return '0';
            }
        }

        // Parameter 154 on a type 1 table works the same way with the letters I, K, M and O.
        if (mainParameterType == 1 && fd.newMoParameterId == 154) {
            char charval = testCodeChar;
            if (debugEnabled) {
                Log.d(logTag, "Sigma VISUAL enabled testcode char> " + charval + " at " + index);
            }

            if (charval == 'I' || charval == 'K' || charval == 'M' || charval == 'O') {
                return '1';
            } else {
                return '0';
            }
        }

        // For types 2 and 11, parameter 66 folds three characters into each option: '2' to '4'
        // give '1', 'B' to 'D' give '2', and 'F' to 'H' give '3'. Any other character leaves the
        // switch and is returned unchanged at the end.
        if (mainParameterType == 2 || mainParameterType == 11) {

            if (fd.newMoParameterId == 66) {


                switch (testCodeChar) {

                    case '2':
                    case '3':
                    case '4':
                        return '1';
                    case 'B':
                    case 'C':
                    case 'D':
                        return '2';
                    case 'F':
                    case 'G':
                    case 'H':
                        return '3';


                }


            }
            if (fd.newMoParameterId == 40) {

                // Parameter 40 also depends on the third code character. When that is '4', 'D' or
                // 'H', digits move up by 17 to letters: '0' (48) becomes 'A' (65) and '9'
                // becomes 'J', the reverse of what the editor writes.
                char rpeZeroPositionValue = testCodeRaw.charAt(2);

                // A code shorter than three characters makes charAt(2) throw. Characters above '9'
                // are returned as they are, and when the third character is anything else the code
                // character reaches the final return unchanged.
                if (rpeZeroPositionValue == '4' || rpeZeroPositionValue == 'D' || rpeZeroPositionValue == 'H') {


                    if (testCodeChar <= '9') {
                        return (char) ((testCodeChar) + 17);
                    } else {
                        return (char) (testCodeChar);
                    }


                }


            }

        }


        // For types 3 and 13, parameter 67 maps any digit to '1' and 'B' to 'L' to '2'; 'A' and
        // letters after 'L' are returned unchanged.
        if (mainParameterType == 3 || mainParameterType == 13) {


            if (fd.newMoParameterId == 67) {
                switch (testCodeChar) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        return '1';
                    case 'B':
                    case 'C':
                    case 'D':
                    case 'E':
                    case 'F':
                    case 'G':
                    case 'H':
                    case 'I':
                    case 'J':
                    case 'K':
                    case 'L':
                        return '2';

                }


            }


            if (fd.newMoParameterId == 41) {


                char rpeZeroPositionValue = 0;
                // The reference character sits at position 3 for type 3 and at position 33 for
                // type 13, so a type 13 code needs at least 34 characters here.
                if (mainParameterType == 3) {
                    rpeZeroPositionValue = testCodeRaw.charAt(3);
                } else {
                    rpeZeroPositionValue = testCodeRaw.charAt(33);
                }

                switch (rpeZeroPositionValue) {
                    case 'B':
                    case 'C':
                    case 'D':
                    case 'E':
                    case 'F':
                    case 'G':
                    case 'H':
                    case 'I':
                    case 'J':
                    case 'K':
                    case 'L':

                        // When the reference is 'B' to 'L', the code character moves down by 18,
                        // so 'T' (84) becomes 'B' (66); any other reference leaves it unchanged.
                        return (char) ((testCodeChar) - 18);

                }


            }


        }

        // Any case not handled above returns the raw character, so options are matched on the code
        // character itself.
        return testCodeChar;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the dialog title; setTitleFromDatabase changes the activity title instead.
        getDialog().setTitle("Autotest");


        // A new database object is created on every resume and closed in onPause; a failed open is
        // only reported, and later queries still use this object.
        database = new AutotestDatabase(getActivity());
        if (!database.openDB()) {
            Log.e(logTag, "Problem opening database for autocomplete list");
            Toast.makeText(getActivity(), R.string.error_opening_database_toast, Toast.LENGTH_LONG).show();
        }

        // These must be read before setupAdapter, because the loading task it starts uses them; a
        // missing instrumentModel defaults to 86.
        instrumentModel = getArguments().getInt("instrumentModel", 86);
        welding = getArguments().getBoolean("welding", false);
        firmwareVersion = getArguments().getDouble("fw", 0.0);
        justCheckAutotest=getArguments().getBoolean("justCheckAutotest",false);
        data=getArguments().getString("data");
        // instrumentName is static, so the latest onResume() call sets it for every instance's database
        // queries.
        instrumentName = AutotestUtils.getProductName(instrumentModel, welding);

        // Rebuilds the adapter and starts a new load on every resume.
        setupAdapter();




        if(!justCheckAutotest){
            setTitleFromDatabase(selectedAutotestId);
        }
    }

    /**
     * Maps autotest names to string resource ids, filled once at class load through an anonymous
     * HashMap subclass. "ILEAKW" is put twice with the same resource, so the second put changes
     * nothing. "Insulation-S" and "InsulationProbe" share one resource, as do "VisualInspection"
     * and "VisualInspectionW".
     */
    public static HashMap<String, Integer> stringResourceByName;

    static {
        stringResourceByName = new HashMap<String, Integer>() {
            {
                put("VoltageTest", R.string.FNvoltagetest);
                put("Insulation", R.string.FNinsulation);
                put("Insulation-S", R.string.FNinsulations);
                put("CurrentTest", R.string.FNcurrenttest);
                put("SubLeakage", R.string.FNsubleakage);
                put("SubLeakage-S", R.string.FNsubleakages);
                put("EarthBond", R.string.FNearthbond);
                put("EarthBond1", R.string.FNearthbond1);
                put("PolarityTest", R.string.FNpolaritytest);
                put("VisualInspection", R.string.FNvisualinspection);
                put("FunctionalTest", R.string.FNfunctionaltest);
                put("DifLeakage", R.string.FNdifleakage);
                put("TouchLeakage", R.string.FNtouchleakage);
                put("LoadPower", R.string.FNloadpower);
                put("RCD", R.string.FNrcd);
                put("Current", R.string.FNcurrent);
                put("InsulationProbe", R.string.FNinsulations);
                put("Leakage", R.string.FNleakage);
                put("ClampCurrent", R.string.FNclampcurrent);
                put("ILEAKW", R.string.FNileakw);
                put("IDIFF", R.string.FNidiff);
                put("RISOLNW", R.string.FNrisolnw);
                put("RISOLNPE", R.string.FNrisolnpe);
                put("RISOLNP", R.string.FNrisolnp);
                put("ITOUCH", R.string.FNitouch);
                put("ILEAKW", R.string.FNileakw);
                put("ICLAMP", R.string.FNiclamp);
                put("NOLOAD", R.string.FNnoload);
                put("VisualInspectionW", R.string.FNvisualinspection);
                put("RPE", R.string.FNrpe);
                put("RISOWPE", R.string.FNrisowpe);
            }
        };
    }

    /**
     * Returns the value set by the latest onResume of any instance; it is null before the first
     * resume.
     */
    public static String getInstrumentName() {
        return instrumentName;
    }

    /**
     * These static accessors take the fragment as an explicit argument and are how the task and
     * callback in loadAutotests read its fields.
     */
    public static AutotestDatabase getDatabase(DrateRexFragment fragment) {
        return fragment.database;
    }

    public static int getInstrumentModel(DrateRexFragment fragment) {
        return fragment.instrumentModel;
    }

    public static double getFirmwareVersion(DrateRexFragment fragment) {
        return fragment.firmwareVersion;
    }

    public static List<TableDefinition> runFilterAutotestList(DrateRexFragment fragment, LinkedList<TableDefinition> tables, String rawAutotest) {
        return fragment.filterAutotestList(tables, rawAutotest);
    }

    public static boolean isJustCheckAutotest(DrateRexFragment fragment) {
        return fragment.justCheckAutotest;
    }

    public static boolean isWelding(DrateRexFragment fragment) {
        return fragment.welding;
    }

    public static List<TableDefinition> runFilterSigmaAutotests(DrateRexFragment fragment, LinkedList<TableDefinition> tables, String testCodeRaw) {

        return fragment.filterSigmaAutotests(tables, testCodeRaw);
    }

    public static String getData(DrateRexFragment fragment) {
        return fragment.data;
    }

    public static List getAutotests(DrateRexFragment fragment) {
        return fragment.autotests;
    }

    public static boolean[] getExpandedGroups(DrateRexFragment fragment) {
        return fragment.expandedGroups;
    }

    public static AutotestAdapter getAdapter(DrateRexFragment fragment) {
        return fragment.adapter;
    }

    public static String getLogTag(DrateRexFragment fragment) {
        return fragment.logTag;
    }

    public static long getSelectedAutotestId(DrateRexFragment fragment) {
        return fragment.selectedAutotestId;
    }

    /**
     * Takes one entry per adapter group, so it relies on adapter and expandableListView, which
     * setupAdapter sets.
     */
    public boolean[] readExpandedGroups() {
        boolean[] groupsExpandedState = new boolean[adapter.getGroupCount()];
        for (int i = 0; i < groupsExpandedState.length; i++) {
            groupsExpandedState[i] = expandableListView.isGroupExpanded(i);
        }
        return groupsExpandedState;
    }

    /**
     * These keys must match the ones read back in onActivityCreated().
     */
    public final void saveSelectionState(Bundle out) {
        out.putLong("selected_autotest_id", selectedAutotestId);
        out.putBooleanArray("expanded_groups", readExpandedGroups());
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // The selection is written after the superclass state.
        super.onSaveInstanceState(out);

        saveSelectionState(out);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs before onResume, so the id and expansion state are in place before
        // setupAdapter decides whether to load and before the callback expands groups. Without
        // saved state, the id comes from the "index" argument.
        if (savedInstanceState != null) {
            selectedAutotestId = savedInstanceState.getLong("selected_autotest_id");
            expandedGroups = savedInstanceState.getBooleanArray("expanded_groups");

        } else {

            loadSelectedAutotestId();
        }
    }
}
