/*
 * Collects the settings for creating a batch of elements of one appliance type and posts them on
 * EventBus as an ElementsCreateEvent. The settings are a name prefix, a count, a start number and
 * a digit format, plus a column of default parameter fields and an optional custom autotest for
 * types 42 and 54 only. newInstance must run first, since it sets the static type that
 * onCreateView, the field builders and the search all read. inflateParameters fills paramViews and
 * the tags that the create button, the text watcher and onActivityResult later look up in
 * defaultParamsLayout. A background SearchIdsTask lists existing names that start with the prefix,
 * highest number first, so one can be copied back into the prefix field; onCreate registers on
 * EventBus and onDestroy unregisters.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.appliance.ObjectSetup;
import app.measurements.ParametersFragment;
import app.measurements.RegionSparseArrays;
import app.measurements.SimpleNodeAdapter;

import autotest.AutotestEntries;
import selection.AutotestSelectionDialog;
import logging.AppLogger;
import instrument.protocol.ChecksumProtocol;
import instrument.protocol.SigmaProtocol;
import events.BtEvent;
import events.ElementsCreateEvent;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.SimpleNode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.UnitAndPrefix;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameter;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObjects;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddMultipleElementsDialog extends  androidx.fragment.app.DialogFragment{

	/**
	 * Static, so every instance reads whatever value the latest newInstance call stored. It
	 * selects the default parameters, the character filter, the autotest choices and the search
	 * match.
	 */
	private static int applianceType;

    /**
     * Holds the caption and field rows built by inflateParameters. It stays null for types other
     * than 42 and 54, and then the create button adds no parameter entries.
     */
    private LinearLayout defaultParamsLayout;

    /**
     * Maps each default parameter id to the AutoCompleteTextView that carries that parameter's
     * tag, not to its row layout. SparseArray keeps keys sorted, so the create button walks the
     * fields in ascending id order.
     */
    private SparseArray paramViews;

    /**
     * Tag of the field for parameter 255, set by addCustomTestLayout. onActivityResult uses it to
     * reset that field when a custom autotest is chosen.
     */
    private String autoTestFieldTag;

    /**
     * Autotest picked in the selection dialog and sent as event.autotest. It is reset to null
     * whenever the text of the 255 field changes.
     */
    private AutotestEntries selectedAutotest;

    /**
     * Tag of the label that shows the chosen autotest name. It is null until addCustomTestLayout
     * runs for parameter 255.
     */
    private String customAutotestTag;
    private LayoutInflater inflater;
    private ProgressBar progressBar;
    final private List items = new ArrayList();

    /**
     * Only the latest search is kept. It is cancelled before a new search starts, on Cancel and
     * after Create.
     */
    private SearchIdsTask searchTask = null;

    /**
     * Sets the shared static type before the fragment exists, so call this before showing the
     * dialog. The id travels in the arguments bundle.
     */
    public static AddMultipleElementsDialog newInstance(int applianceTypeId,  String id) {
        applianceType = applianceTypeId;

        AddMultipleElementsDialog frag = new AddMultipleElementsDialog();
        Bundle args = new Bundle();
        args.putString("location", id);
        // "location" is the key read back in onCreateView to prefill parameter 212.
        frag.setArguments(args);
        return frag;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 20 dp at density
     * 2.625 gives 52.5 + 0.5 = 53 px.
     */
    private int dpToPx(float dp) {
        return (int)(dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);

        // 456 is the request code that showAutotestSelectionDialog passes to setTargetFragment, so
        // only the autotest dialog's result is handled here.
        if(requestCode == 456){
            AutotestEntries autotestEntry = (AutotestEntries) data.getSerializableExtra("custom_autotest");
            if(resultCode == Activity.RESULT_OK){
                // Setting the 255 field to "0" fires its TextWatcher, which clears
                // selectedAutotest and writes "none" into the label. This step therefore has to
                // come before the lines below store the new choice, or the choice would be wiped
                // at once.
                View autotestField = defaultParamsLayout.findViewWithTag(autoTestFieldTag);
                if(autotestField != null){
                    AutoCompleteTextView autoTestTextField = (AutoCompleteTextView) autotestField;
                    autoTestTextField.setText("0");
                }

                View view = defaultParamsLayout.findViewWithTag(customAutotestTag);
                if(view != null){
                    ((TextView)view).setText(autotestEntry.name);
                    selectedAutotest = autotestEntry;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus requires the registered object to have at least one @Subscribe method, which
        // onEvent(BtEvent) supplies. The registration is undone in onDestroy.
        EventBus.getDefault().register(this);
        // Style 0 with theme 0 leaves the dialog at the normal style and default theme.
        setStyle(0, 0);
    }


    /**
     * Builds the default parameter rows only for types 42 and 54. Each row gets a caption, an
     * editable field tagged with the parameter key, an optional numeric keyboard and, for
     * parameter 255, a watcher and the custom autotest controls. It then records each field in
     * paramViews and prefills 212 with the location id and 215 with the retest period.
     */
    private void inflateParameters(final View view, final String id, final ViewStub stub) {
        if (applianceType == 42 ||
                applianceType == 54) {

            // The stub must be inflated before the lookup below can find the container layout.
            stub.inflate();
            final Context context = PatApplication.getContext();
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A stored period of 0 leaves the 215 field empty rather than showing "0".
            final int defaultRetestPeriod = ObjectSetup.getDefaultRetestPeriod(prefs);

            defaultParamsLayout = (LinearLayout) view
                    .findViewById(R.id.appliance_default_params_linear_layout_id);

            // The order of this list is the order of the rows on screen. Type 54 appends two more
            // parameters.
            final ArrayList<Integer> defaultParams = new ArrayList<>();
            defaultParams.add(195);
            defaultParams.add(212);
            defaultParams.add(215);
            defaultParams.add(255);

            if (applianceType == 54) {
                defaultParams.add(308);
                defaultParams.add(331);
            }

            paramViews = new SparseArray();
            for (Integer paramId : defaultParams) {

                final DataBaseParameter param = InterLayerBase.getInterLayer()
                        .getDataBaseParametersForPAT().getById(paramId);
                addParameterCaption(defaultParamsLayout, param);

                // A lookup result of 0 means the icon set has no entry for this parameter, so 25
                // is used instead.
                int iconId = RegionSparseArrays.getIconSetForType(applianceType).get(param._id);
                if (iconId == 0) {
                    iconId = 25;
                }

                final ParametersFragment.ParameterKey paramKey = new ParametersFragment.ParameterKey(0, param);
                // This same tag is later used to find the inner text view, and for parameter 255
                // it becomes autoTestFieldTag.
                final String tag = paramKey.buildKey().getKey();
                // Since editable is true, createAutocompleteField never takes its spinner branch.
                // It always returns a LinearLayout whose first child is the AutoCompleteTextView,
                // which the casts below rely on.
                final View c = createAutocompleteField("", param.getVisibleValues(),
                        tag, true, false, null, false, null, applianceType, iconId);


                // Integer-with-unit parameters get a numeric keyboard. The create button checks
                // for this exact input type to send "0" when such a field is empty.
                if(param.getParameterValueDataType()== EParameterEnums.ParameterDataValueType.IntegerWithUnit){
                    LinearLayout spinner_combo = (LinearLayout)c;
                    if(spinner_combo.getChildAt(0) instanceof  AutoCompleteTextView){
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)spinner_combo.getChildAt(0);
                        autoCompleteTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                }


                defaultParamsLayout.addView(c);

                // Any edit to the 255 field drops the chosen custom autotest, so the two values
                // cannot disagree.
                if(paramId == 255){
                    LinearLayout spinner_combo = (LinearLayout)c;
                    if(spinner_combo.getChildAt(0) instanceof  AutoCompleteTextView){
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)spinner_combo.getChildAt(0);
                        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // The watcher is attached before addCustomTestLayout sets
                                // customAutotestTag, but it reads the tag only when text changes,
                                // by which point the label exists.
                                View view = defaultParamsLayout.findViewWithTag(customAutotestTag);

                                if(view != null){
                                   TextView autoTestTextView = (TextView)view;
                                   autoTestTextView.setText("none");
                                   selectedAutotest = null;
                                }
                            }
                        });
                    }
                }

                // Does nothing unless paramId is 255. In that case it places the autotest label
                // and button directly under that field.
                addCustomTestLayout(paramId, tag);

                // Stores the inner field found by tag rather than the row c, so later code can
                // read its text and input type.
                paramViews.put(paramId, c.findViewWithTag(tag));
                if (paramId == 212) {
                    AutoCompleteTextView textV = (AutoCompleteTextView) paramViews.get(paramId);
                    textV.setText(id);
                }
                if (paramId == 215) {
                    final AutoCompleteTextView review = (AutoCompleteTextView) paramViews.get(paramId);
                    if (defaultRetestPeriod == 0) {
                        review.setText("");
                    } else {
                        review.setText(String.valueOf(defaultRetestPeriod));
                    }
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.add_multiple_fragment_dialog, container, false);

        // The integer division runs first. For a 1080 px screen this gives 1080 / 100 * 98 = 10 *
        // 98 = 980, not 1058.
        v.setMinimumWidth(ElementListDialog.screenWidth(requireContext()) / 100 * 98);

        progressBar = (ProgressBar)v.findViewById(R.id.listViewProgress);


        final String id = getArguments().getString("location");
        final EditText numEdit = (EditText) v.findViewById(R.id.NumMultipleElements);
        final EditText aPrefix = (EditText) v.findViewById(R.id.AppliancePrefix);
        final TextView aPrefix_tView = (TextView) v.findViewById(R.id.textViewMultiplePrefix);

        // Restores the digit format chosen last time, with position 1 as the default. The create
        // button saves the new position under the same key.
        final int digitFmt = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("App_digit_format", 1);
        final Spinner spinner = (Spinner)v.findViewById(R.id.numberOfDigits);
        spinner.setSelection(digitFmt);


        final EditText aStartNumber = (EditText)v.findViewById(R.id.ApplianceStartNumber);
        TextView aStartNumber_textView = (TextView)v.findViewById(R.id.textViewApplianceStartNumber);

        ViewStub viewStub = (ViewStub) v.findViewById(R.id.appliance_default_params_linear_layout_id);

        // The parameter rows must exist before the create button can read paramViews.
        inflateParameters(v, id, viewStub);

        progressBar.setVisibility(View.GONE);

        final Button searchListButton = (Button) v.findViewById(R.id.searchIdButton);
        searchListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels any running search so that only one results dialog comes from the latest
                // click.
                if(searchTask != null){
                    searchTask.cancel(true);
                }
                String prefix = aPrefix.getText().toString();
                // The prefix is captured now. Picking a name from the results replaces the prefix
                // field with that whole name.
                searchTask = new SearchIdsTask(prefix, new ResultCallback() {
                    @Override
                    public void onResultReceived(String selectedID) {
                        if(aPrefix != null){
                            aPrefix.setText(selectedID);
                        }
                    }
                });
                searchTask.execute();
                // The bar is hidden again in showExistingIds once results arrive.
                progressBar.setVisibility(View.VISIBLE);

            }
        });

        final Button cancelButton = (Button) v.findViewById(R.id.button_cancel_add_multiple);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(searchTask != null){
                    searchTask.cancel(true);
                }
                getDialog().dismiss();
            }
        });

        final Button createButton = (Button) v.findViewById(R.id.button_create_multiple_elements);
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Looks up the base object for the current type before reading the fields, so the
                // event carries the type the dialog was opened for.
                final BaseObject baseObject = InterLayerBase.getInterLayer().getBaseObjects(" ").getById(applianceType);

                try {

                    // An empty count field means one element, and an empty start field means start
                    // number 0.
                    int num = 1;
                    int start_num = 0;

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    final int spinnerValue = spinner.getSelectedItemPosition();
                    // commit writes synchronously and runs before the numbers are parsed, so the
                    // digit format is saved even when parsing fails below.
                    prefs.edit().putInt("App_digit_format", spinnerValue).commit();

                    String prefix = aPrefix.getText().toString();
                    if(numEdit.getText().toString().length() > 0) {
                        // Non-numeric input throws NumberFormatException. The catch then only
                        // prints it, and no event is posted and the dialog stays open.
                        num = Integer.parseInt(numEdit.getText().toString());
                    }
                    if(!aStartNumber.getText().toString().isEmpty()){
                        start_num = Integer.parseInt(aStartNumber.getText().toString());
                    }
                    // The prefix goes in first with index 0, and the parameter entries follow in
                    // ascending id order.
                    final List<ElementEntry> parameters = new ArrayList<>();
                    ElementEntry entry = new ElementEntry();
                    entry.index = 0;
                    entry.value = prefix;
                    parameters.add(entry);

                    if(paramViews != null) {

                        for (int i = 0; i< paramViews.size(); i++) {
                            if(defaultParamsLayout != null) {

                                AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)paramViews.valueAt(i);
                                if (autoCompleteTextView != null) {
                                    String sValue;
                                    // Only fields switched to TYPE_CLASS_NUMBER in
                                    // inflateParameters send "0" when empty. Any other empty field
                                    // sends an empty string.
                                    if(autoCompleteTextView.getInputType() ==  InputType.TYPE_CLASS_NUMBER){
                                        if(autoCompleteTextView.getText().length() ==0){
                                            sValue = "0";
                                        }else {
                                            sValue = String.valueOf(autoCompleteTextView.getText());
                                        }
                                    }else{
                                        sValue = String.valueOf(autoCompleteTextView.getText());
                                    }

                                    ElementEntry item = new ElementEntry();
                                    item.index = paramViews.keyAt(i);
                                    item.value = sValue;
                                    parameters.add(item);
                                }

                            }
                        }
                    }

                    final ElementsCreateEvent event = new ElementsCreateEvent();
                    event.setBaseObject(baseObject);
                    event.setParameters(parameters);
                    event.count = num;
                    event.startNumber = start_num;
                    event.digitFormat = spinnerValue;
                    event.autotest = selectedAutotest;
                    // The receiver of ElementsCreateEvent does the actual creation. This dialog
                    // only dismisses itself afterwards.
                    EventBus.getDefault().post(event);

                    getDialog().dismiss();

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Runs whether or not parsing succeeded, so any pending search stops once Create
                // is pressed.
                if(searchTask != null){
                    searchTask.cancel(true);
                }
            }
        });

        getDialog().setTitle(R.string.add_multiple_elements);

        return v;
    }

    /**
     * Adds an uppercase bold-italic caption, red for naming parameters and blue for others,
     * followed by a 5 px blue separator. It returns the separator.
     */
    private LinearLayout addParameterCaption(LinearLayout lineParams, DataBaseParameter param){

        TextView paramCaption = new TextView(getActivity());
        paramCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.parameters_caption_text_size));
        paramCaption.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        paramCaption.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        paramCaption.setText(param.getCaption().toUpperCase());
        if(param.isNamingParameter()){
            paramCaption.setTextColor(getResources().getColor(R.color.fail_red));
        }else{
            paramCaption.setTextColor(getResources().getColor(R.color.ics_blue));
        }

        paramCaption.setBackgroundResource(R.color.parameters_background_color);
        paramCaption.setPadding(0,getResources().getDimensionPixelSize(R.dimen.parameters_caption_padding_top),0,0);

        paramCaption.setTag("ParameterCaption");


        lineParams.addView(paramCaption);

        LinearLayout lineSeparator = new LinearLayout(getActivity());
        lineSeparator.setOrientation(LinearLayout.VERTICAL);
        lineSeparator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
        lineSeparator.setBackgroundResource(R.color.ics_blue);
        lineSeparator.setTag("blueline");

        lineParams.addView(lineSeparator);

        return lineSeparator;
    }



    /**
     * Acts only for parameter 255. It adds a container with a 3 px blue line and the autotest name
     * label, then a row with one full-width button that opens the autotest choice.
     */
    private void addCustomTestLayout(final Integer paramId, final String tag){
        if(paramId == 255){

            final LinearLayout autoTestContainer = new LinearLayout(getActivity());
            autoTestContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            autoTestContainer.setOrientation(LinearLayout.VERTICAL);
            autoTestContainer.setTag("shortest_custom_layout");
            autoTestContainer.setPadding(5, 2,5,2);

            LinearLayout lineSeparator = new LinearLayout(getActivity());
            lineSeparator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
            lineSeparator.setBackgroundResource(R.color.ics_blue);
            lineSeparator.setTag("bluelineCustomTest");

            autoTestContainer.addView(lineSeparator);

            final TextView customAutotest = new TextView(getActivity());

            customAutotest.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.parameters_values_text_size));
            customAutotest.setBackgroundResource(R.drawable.params_edit_text_background);
            customAutotest.setHint(getString(R.string.select_custom_autotest_hint));
            customAutotest.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.parameters_custom_autotest_textview_width), LinearLayout.LayoutParams.WRAP_CONTENT));

            // Stored in a field because the 255 watcher and onActivityResult find the label by
            // this tag.
            customAutotestTag = "customAutotestTextViewTag";
            customAutotest.setTag(customAutotestTag);

            final LinearLayout buttonLayout = new LinearLayout(getActivity());
            buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setTag("shortest_custom_button_layout");
            buttonLayout.setPadding(5, 2,5,2);
            buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            final Button autoBtn = new Button(getActivity());

            LinearLayout.LayoutParams autotestBtnLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            autotestBtnLayoutParams.weight = 1;

            autoBtn.setMaxLines(2);
            autoBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            autoBtn.setEllipsize(TextUtils.TruncateAt.END);
            autoBtn.setText(getResources().getString(R.string.custom_test_button));
            autoBtn.setBackgroundResource(R.drawable.blue_button);
            autoBtn.setLayoutParams(autotestBtnLayoutParams);

            // Remembers the 255 field's tag so onActivityResult can reset that field after a
            // choice is made.
            autoTestFieldTag = tag;

            autoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the shared static type, so the choices offered follow the type given
                    // to newInstance.
                    AddMultipleElementsDialog.this.onAutotestButtonClicked(AddMultipleElementsDialog.applianceType);
                }
            });

            buttonLayout.addView(autoBtn);

            autoTestContainer.addView(customAutotest);
            autoTestContainer.setGravity(Gravity.CENTER_HORIZONTAL);

            defaultParamsLayout.addView(autoTestContainer);
            defaultParamsLayout.addView(buttonLayout);


        }
    }


    /**
     * Setting this fragment as target with code 456 sends the selection result back to
     * onActivityResult.
     */
    private void showAutotestSelectionDialog(int applianceType, boolean asSigmaTest) {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final AutotestSelectionDialog dialog = AutotestSelectionDialog.newInstance(
                applianceType, asSigmaTest, true);
        dialog.setTargetFragment(this,456);
        dialog.show(fm, "autotest_selection_dialog");

    }

    /**
     * Type 42 opens the selection for 86 at once. Type 54 first asks between two list items, where
     * item 0 opens type 22 without sigma and item 1 opens it with sigma. Other types show nothing.
     */
    private void onAutotestButtonClicked(final int applianceType) {

        if (applianceType == 42) {
            showAutotestSelectionDialog(86, false);
        }
        if (applianceType == 54) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.autotest_editor)
                    .setItems(R.array.autotest_sigma_selection,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            showAutotestSelectionDialog(22,
                                                    false);
                                            break;
                                        case 1:
                                            showAutotestSelectionDialog(22,
                                                    true);
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });
            builder.create().show();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empty handler whose presence satisfies EventBus's need for a subscriber method when onCreate
     * registers.
     */
    @Subscribe
    public void onEvent(BtEvent event){

    }

    /**
     * Builds one row for a parameter. A read-only parameter with options becomes a spinner whose
     * first choice is blank. Otherwise the row holds an AutoCompleteTextView with a character
     * filter and a length filter, an overlaid clear button and, when options exist, a button that
     * opens the full suggestion list.
     */
    public View createAutocompleteField(final String value, final List values,
                                        final String tagId, final boolean editable, boolean validable,
                                        final SimpleNode node, final boolean useOnlyFirstWord,
                                        final UnitAndPrefix unitAndPrefix, final int applianceType, int parameterIcon) {
        AutoCompleteTextView field;
        // Copies values, so inserting the blank spinner option leaves the caller's list unchanged.
        final ArrayList<SimpleNode> options = new ArrayList<>(values);

        final LinearLayout acLayout = new LinearLayout(getActivity());
        acLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        acLayout.setOrientation(LinearLayout.HORIZONTAL);
        acLayout.setTag("AutocompleteTextView_spinner_combo");
        acLayout.setPadding(5, 2,5,2);

        if (options.size() > 0 && !editable) {
            final Spinner mappingSpinner = new Spinner(getActivity());

            mappingSpinner.setBackgroundResource(R.drawable.btn_dropdown);
            options.add(0, new SimpleNode(0, ""));
            final SimpleNodeAdapter adapter = new SimpleNodeAdapter(getActivity(),
                    R.layout.autosuggestion_list_item, options);
            mappingSpinner.setAdapter(adapter);
            mappingSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mappingSpinner.setTag(tagId);
            acLayout.addView(mappingSpinner);
            return acLayout;
        }

        field = (AutoCompleteTextView) inflater.inflate(R.layout.parameters_autocomplete_text_view, null);
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.parameters_values_text_size));
        field.setSingleLine(true);

        field.setTag(tagId);
        InputFilter[] filters = new InputFilter[2];
        // Checks each typed or pasted character against SigmaProtocol for type 54 and
        // ChecksumProtocol otherwise. Returning null keeps the input exactly as typed; otherwise
        // only the allowed characters are kept. For example, pasting three characters where the
        // protocol rejects the second inserts the other two and shows one toast.
        filters[0] = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                StringBuilder builder = new StringBuilder(end - start);

                boolean keepOriginal = true;

                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (applianceType == 54) {
                        if (SigmaProtocol.isAllowedChar(c)) {
                            builder.append(c);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.character_not_allowed)
                                    , Toast.LENGTH_SHORT).show();
                            keepOriginal = false;
                        }
                    } else {
                        if (ChecksumProtocol.isAllowedChar(c)) {
                            builder.append(c);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.character_not_allowed)
                                    , Toast.LENGTH_SHORT).show();
                            keepOriginal = false;
                        }
                    }
                }


                if (keepOriginal) {
                    return null;
                } else {
                    // Spanned input keeps its spans on the filtered text, while plain input is
                    // returned as the builder itself.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(builder);
                        TextUtils.copySpansFrom((Spanned) source, start,
                                builder.length(), null, sp, 0);
                        return sp;
                    } else {
                        return builder;
                    }
                }
            }
        };
        filters[1] = new InputFilter.LengthFilter(parameterIcon);
        field.setFilters(filters);
        field.setCursorVisible(true);

        final ImageButton clearButton = new ImageButton(getActivity());
        clearButton.setBackgroundResource(R.drawable.ic_content_clear);

        LinearLayout.LayoutParams clearButtonLayoutParams = new LinearLayout.LayoutParams(dpToPx(20), dpToPx(20));
        // A -25 dp margin on a 20 dp button pulls it back over the right end of the text field, so
        // the clear icon sits inside the field.
        clearButtonLayoutParams.leftMargin = dpToPx(-25);
        clearButtonLayoutParams.gravity = Gravity.CENTER;
        clearButton.setLayoutParams(clearButtonLayoutParams);

        clearButton.setOnClickListener(new View.OnClickListener() {
            private final TextView textField = field;

            @Override
            public void onClick(View v) {
                if (textField != null) {
                    textField.setText("");
                }
            }
        });

        // Read-only fields are disabled and lose their clear button.
        if (!editable) {
            field.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        }

        if (!useOnlyFirstWord) {
            field.setText(value);
        } else {
            // Keeps only the first space-separated word after trimming. For example, "  230 V"
            // becomes "230".
            String prText = value.trim();
            field.setText(prText.split(" ")[0]);
        }

        field.setTextColor(getResources().getColor(R.color.parameters_values_text_color));
        // A threshold of 1 shows suggestions after the first typed character.
        field.setThreshold(1);
        final SimpleNodeAdapter adapter = new SimpleNodeAdapter(getActivity(),
                R.layout.autosuggestion_list_item, options);
        field.setAdapter(adapter);
        field.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes the option's name into the field rather than the adapter's default text.
                field.setText(options.get(position).getName());
            }
        });

        LinearLayout.LayoutParams textFieldLayoutParams;
        // A width of 0 with weight 3 for first-word fields or 4 for the others splits the row's
        // width with the clear and dropdown buttons.
        if (useOnlyFirstWord) {
            textFieldLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    3.0f
            );
        } else {
            textFieldLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    4.0f
            );
        }
        textFieldLayoutParams.gravity = Gravity.CENTER;

        field.setLayoutParams(textFieldLayoutParams);

        acLayout.addView(field);
        acLayout.addView(clearButton);

        // The dropdown button appears only when there are suggestions to show. Tapping it opens
        // the list without typing.
        if (options.size() > 0) {
            final ImageButton dropdownButton = new ImageButton(getActivity());
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.parameter_dropdown_button_width),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = 2;
            params.gravity = Gravity.CENTER;

            dropdownButton.setTag("dropdownSelectionButton");
            dropdownButton.setBackgroundResource(R.drawable.edit_text_drp_button);
            dropdownButton.setLayoutParams(params);

            dropdownButton.setOnClickListener(new View.OnClickListener() {
                private final AutoCompleteTextView textField = field;

                @Override
                public void onClick(View v) {
                    if (textField != null) {
                        textField.showDropDown();
                    }
                }
            });

            acLayout.addView(dropdownButton, params);
        }

        return acLayout;
    }



    /**
     * One value sent with ElementsCreateEvent. Index 0 holds the prefix, and the other entries
     * hold the default parameter fields, with the parameter id as index.
     */
    public static class ElementEntry {

        public int index;
        public String value;
    }

    /**
     * Receives the name the user picked from the existing-ids list.
     */
    private interface ResultCallback{
        void onResultReceived(String result);
    }

    /**
     * The task ignores its execute arguments and searches for the prefix given to the constructor.
     * The list is built off the main thread, and onPostExecute shows the dialog on the main
     * thread.
     */
    private class SearchIdsTask extends AsyncTask<ArrayList, Integer, ArrayList> {

        private final String query;
        private final ResultCallback callback;

        protected SearchIdsTask(String query, ResultCallback callback) {
            this.query = query;
            this.callback = callback;
        }

        @Override
        protected ArrayList doInBackground(ArrayList... params) {
            // The params are passed along but not read by findExistingIds.
            return findExistingIds(params);
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(ArrayList result) {
            showExistingIds(result);
        }

        private ArrayList findExistingIds(ArrayList... params) {
            // Scans every structure object in the active project and keeps names of the current
            // type that start with the query. An empty prefix therefore matches every object of
            // that type.
            final StructureObjects structureList = InterLayerBase.getActiveProject().get_baseStructureList();

            // Half the structure count is only a starting capacity. The list grows if more names
            // match.
            ArrayList<String> idsList = new ArrayList<>(structureList.size()/2);
            for (StructureObject structureObject : structureList) {
                // Checks for cancellation on each item and returns an empty list as soon as the
                // task is cancelled.
                if(isCancelled()){
                    return  new ArrayList<String>(0);
                }
                if(structureObject.getBaseObjectId() == applianceType && structureObject.getName().startsWith(query)){
                    idsList.add(structureObject.getName());
                }
            }
            // Sorts the ids by their numeric part, highest first
            Collections.sort(idsList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    String o1 = (String) lhs;
                    String o2 = (String) rhs;
                    return compareByNumber(o1, o2);
                }

                private int compareByNumber(String o1, String o2) {
                    // Subtracting in reverse order sorts in descending order. For "A12" and "A7"
                    // it gives 7 - 12 = -5, so "A12" comes first.
                    return parseNumber(o2) - parseNumber(o1);
                }

                private int parseNumber(String string) {
                    // Every non-digit is removed and the remaining digits are joined. For example,
                    // "B2-10" gives 210, and a name with no digits counts as 0.
                    String digits = string.replaceAll("\\D", "");
                    if (digits.isEmpty()) {
                        return 0;
                    }
                    try {
                        // A digit run too long for an int throws here. That name is logged and
                        // counts as -1, so it sorts after names with no digits.
                        return Integer.parseInt(digits);
                    } catch (NumberFormatException e) {
                        Log.e("AddMultipleElements", "Error parsing int");
                        AppLogger.getInstance().log("Error extracting/parsing int:" + string);
                        return -1;
                    }
                }
            });
            // A cancel that arrives during sorting still yields an empty list.
            if(isCancelled()){
                return  new ArrayList<String>(0);
            }
            return idsList;
        }

        private void showExistingIds(ArrayList idsList) {
            // Hides the bar that the search button showed.
            progressBar.setVisibility(View.GONE);
            // An empty result still opens a dialog, which then shows only the title and the OK
            // button.
            final CharSequence[] names = (CharSequence[]) idsList.toArray(new CharSequence[idsList.size()]);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(AddMultipleElementsDialog.this.getString(R.string.existing_ids));
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if(callback  != null){
                        // The chosen name goes to the callback, which writes it into the prefix
                        // field.
                        callback.onResultReceived((String) names[which]);
                    }
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(AddMultipleElementsDialog.this.getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
