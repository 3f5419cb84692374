/*
 * Shows the details of one selected structure element as stacked measurement cards inside the host
 * activity's measurements_frame layout. A selection arrives in one of two ways: it is pulled from
 * the ActivityCommunicator in onResume, or it is pushed through an EventBus TREE_ELEMENT_SELECTED
 * event. Both paths go to showMeasurements, which clears the frame and calls addMeasurementView
 * for one measurement or for all of them. Each card is built from inflated tables: results,
 * optional limits, sub-results and sub-limits, then parameters. The fragment must be attached to
 * an ActivityCommunicator host, and it stays registered on the default EventBus from onCreate
 * until onDestroy.
 */
package app.measurements;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import events.BtEvent;
import events.BtEventType;
import app.localization.Localization;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.result.StructureResultHelper;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.BaseStructureValueWithUnit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementLimit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementResult;
import si.melnerix.apat.R;
import app.util.LogTag;

public class MeasurementsFragment extends Fragment{

    /**
     * Set by newInstance, written to the saved-state bundle under "measurementsFragment:Content"
     * and read back in onCreate, so the value survives the fragment being recreated.
     */
    public String content = "???";
    /**
     * Assigned in onAttach; onResume reads the current selection from it and assumes it is
     * non-null.
     */
    public ActivityCommunicator activityCommunicator;

    /**
     * Gates only the debug log line in clearMeasurementsView.
     */
    public boolean debugLogging = false;
	/**
	 * The selection shown most recently. It is overwritten on every resume and on every
	 * TREE_ELEMENT_SELECTED event, and it can become null when either source supplies none.
	 */
	public StructureResultHelper selectedItem;

    /**
     * Presets content on the new instance; the fragment's arguments bundle is not used.
     */
    public static MeasurementsFragment newInstance(String content, String existingRadioResultGuid) {
        MeasurementsFragment measurementsFragment = new MeasurementsFragment();
        measurementsFragment.content = content;
        return measurementsFragment;
    }

    /**
     * Fails fast with ClassCastException when the host does not implement ActivityCommunicator, so
     * later lifecycle methods can use activityCommunicator without checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ActivityCommunicator) {
            activityCommunicator = (ActivityCommunicator) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet activityCommunicator");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Restores content only when the key is present; on first creation the value set by
        // newInstance is kept.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("measurementsFragment:Content")) {
            content = savedInstanceState.getString("measurementsFragment:Content");
        }

        // Registration here is paired with unregister in onDestroy, so events stop reaching the
        // fragment once it is destroyed; onEvent is the subscriber method the bus finds.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The view is not attached here (false) because the fragment manager adds the returned
        // view to container itself. The measurement content is not built in this method:
        // showMeasurements looks up measurements_frame through the activity, so it can draw only
        // once this view is part of the activity hierarchy.
        View view = (ViewGroup) inflater.inflate(R.layout.measurements_layout,
                container, false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reading the selection on every resume shows a choice made while the fragment was
        // paused. The cast throws ClassCastException if the element is of another type; a null
        // selection leaves the current view untouched.
        selectedItem = (StructureResultHelper) activityCommunicator.getSelectedElement();

        if (selectedItem == null) {
            return;
        }

        showMeasurements(selectedItem.getStructureObject(), selectedItem);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Pairs with the restore in onCreate.
		outState.putString("measurementsFragment:Content", content);
	}

	/**
	 * Finds the frame through the activity rather than through the fragment's own view, and
	 * returns silently when the frame is not in the hierarchy; it is called on CLOSE_PROJECT.
	 */
	public final void clearMeasurementsView() {
		ViewGroup layout = (LinearLayout) getActivity().findViewById(R.id.measurements_frame);
		if (layout == null) {
			return;
		}
		layout.removeAllViews();
        if (debugLogging) { Log.d(LogTag.getLogTag(), "Clearing measurements view"); }
	}

	/**
	 * Builds one row per result limit: the limit's caption, plus only its first value. That value
	 * is the coded value-with-unit when one exists, otherwise the raw value. A limit with no
	 * values still gets a row, with empty value text. Rows are inflated with a null parent, so the
	 * layout_ attributes on each row root are dropped and addView applies the table's default
	 * params.
	 */
	public final LinearLayout createResultLimitsTable(StructureMeasurementObject structureMeasurementObject) {
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout table = (LinearLayout) inflater.inflate(R.layout.measurement_result_table_layout, null);

		for (StructureMeasurementLimit limit : structureMeasurementObject.getResultLimits()) {
			RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.measurement_result_table_row, null);
			TextView name = (TextView) row.findViewById(R.id.name);
			TextView value = (TextView) row.findViewById(R.id.value);
			name.setText(limit.getBaseObject().getCaption());
			String valueText = "";
            if (limit.getValues().size() > 0) {
                DataValue limitValue = limit.getValues().get(0);
                if(limitValue.getValueWithUnit() != null) {
                    valueText = limitValue.getValueWithUnit().getCodedCombinedValueAndData();
                }
                else {
                    valueText = limitValue.getRawValue();
                }
            }
			value.setText(valueText);
			table.addView(row);
		}

		return table;
	}

	/**
	 * The new card is added to measurementsLayout before it is filled. Sections appear top to
	 * bottom in the order they are added: caption with status, Results (always, even when empty),
	 * Limits, Sub-results and Sub-limits (each only when its list is non-empty), then Parameters
	 * (always).
	 */
	public final void addMeasurementView(LinearLayout measurementsLayout, StructureMeasurementObject structureMeasurementObject, StructureObject parentStructureObject) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout individualMeasurementFrame = (LinearLayout) inflater.inflate(R.layout.individual_measurement_frame, null);

		measurementsLayout.addView(individualMeasurementFrame);

		View measurementCaptionStatusLayout = inflater.inflate(R.layout.measurement_caption_status_layout, null);
		TextView measurementCaptionTextView = (TextView) measurementCaptionStatusLayout.findViewById(R.id.measurement_caption);
		TextView measurementStatusTextView = (TextView) measurementCaptionStatusLayout.findViewById(R.id.measurement_status);
		measurementCaptionTextView.setText(structureMeasurementObject.getBaseObject().getCaption());
		setStatusStyle(structureMeasurementObject, measurementStatusTextView);
		individualMeasurementFrame.addView(measurementCaptionStatusLayout);

		View resultsCaptionLayout = inflater.inflate(R.layout.measurement_section_caption_layout, null);
		TextView resultsCaptionTextView = (TextView) resultsCaptionLayout.findViewById(R.id.sectionText);
		resultsCaptionTextView.setText(getResources().getString(R.string.results));
		individualMeasurementFrame.addView(resultsCaptionLayout);

		// The parent structure object is passed in because the results formatting depends on the
		// parent's base object id.
		LinearLayout resultsTable = createResultsTable(structureMeasurementObject, parentStructureObject);
		individualMeasurementFrame.addView(resultsTable);

		if (structureMeasurementObject.getResultLimits().size() > 0) {
			View limitsCaptionLayout = inflater.inflate(R.layout.measurement_section_caption_layout, null);
			TextView limitsCaptionTextView = (TextView) limitsCaptionLayout.findViewById(R.id.sectionText);
			limitsCaptionTextView.setText(getResources().getString(R.string.limits));
			LinearLayout limitsTable = createResultLimitsTable(structureMeasurementObject);
			individualMeasurementFrame.addView(limitsCaptionLayout);
			individualMeasurementFrame.addView(limitsTable);
		}

		// This block builds the sub-results section, although it reuses the local variable names
		// from the limits block above.
		if (structureMeasurementObject.getSubMeasurementResults().size() > 0) {
			View limitsCaptionLayout = inflater.inflate(R.layout.measurement_section_caption_layout, null);
			TextView limitsCaptionTextView = (TextView) limitsCaptionLayout.findViewById(R.id.sectionText);
			limitsCaptionTextView.setText(getResources().getString(R.string.subresults));
			LinearLayout limitsTable = createSubResultsTable(structureMeasurementObject, parentStructureObject);
			individualMeasurementFrame.addView(limitsCaptionLayout);
			individualMeasurementFrame.addView(limitsTable);
		}

		if (structureMeasurementObject.getSubResultLimits().size() > 0) {
			View limitsCaptionLayout = inflater.inflate(R.layout.measurement_section_caption_layout, null);
			TextView limitsCaptionTextView = (TextView) limitsCaptionLayout.findViewById(R.id.sectionText);
			limitsCaptionTextView.setText(getResources().getString(R.string.sublimits));
			LinearLayout limitsTable = createSubResultLimitsTable(structureMeasurementObject);
			individualMeasurementFrame.addView(limitsCaptionLayout);
			individualMeasurementFrame.addView(limitsTable);
		}

		// Unlike the other section headers, the parameters header uses its own layout, and its
		// text view has the id measurement_caption.
		View parametersCaptionLayout = inflater.inflate(R.layout.parameters_caption_for_table_layout, null);
		TextView parametersCaptionTextView = (TextView) parametersCaptionLayout.findViewById(R.id.measurement_caption);
		parametersCaptionTextView.setText(getResources().getString(R.string.parameters));
		LinearLayout parametersTable = createParametersTable(structureMeasurementObject);
		individualMeasurementFrame.addView(parametersCaptionLayout);
		individualMeasurementFrame.addView(parametersTable);
	}

	/**
	 * Calling removeAllViews first makes a new selection replace the old cards instead of stacking
	 * under them. If the helper carries a measurement, only the measurement whose saving guid
	 * matches resultHelper.getGuid() is drawn; otherwise every measurement of the structure is
	 * drawn in iteration order. For example, a structure with 3 measurements gives 1 card in the
	 * first case and 3 cards in the second.
	 */
	public void showMeasurements(StructureObject selectedItem, StructureResultHelper resultHelper) {
		ViewGroup measurementsLayout = (LinearLayout) getActivity().findViewById(R.id.measurements_frame);
		if (measurementsLayout == null) {
			return;
		}
		measurementsLayout.removeAllViews();
		if(resultHelper.hasMeasurement()) {
			String measurementGuid = resultHelper.getGuid();
			StructureMeasurementObject structureMeasurementObject = selectedItem.getStructureMeasurements().getBySavingGui(measurementGuid);
			addMeasurementView((LinearLayout)measurementsLayout, structureMeasurementObject, selectedItem);
		}
		else {
			for (StructureMeasurementObject structureMeasurementObject : selectedItem.getStructureMeasurements()) {
				addMeasurementView((LinearLayout)measurementsLayout, structureMeasurementObject, selectedItem);
			}
		}
	}


	/**
	 * Parameters whose base object is marked invisible are skipped. A parameter with no base
	 * object is not skipped: the measurement's name is logged, and the caption is left empty. The
	 * value comes only from the first value of a set parameter, trimmed. Text-typed values are
	 * translated through the localization, keyed by the base object id and that value. Rows that
	 * end up with no value are dropped, so unset parameters never appear.
	 */
	public final LinearLayout createParametersTable(StructureMeasurementObject structureMeasurementObject) {
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout table = (LinearLayout) inflater.inflate(R.layout.measurement_result_table_layout, null);

		// The translator may be null; both translation branches below check for that before using
		// it.
		Localization localization = InterLayerBase.getLanguageTranslator();

		for (StructureMeasurementParameter parameter : structureMeasurementObject.getMeasurementParameters()) {
			if(parameter.getBaseObject() != null && !parameter.getBaseObject().isVisible()) {
				continue;
			}

			String captionText = "";
            RawBaseDataSetObject bd = parameter.getBaseObject();
            if(bd == null) {
                parameter.getBaseObjectId();
                Log.e(LogTag.getLogTag(), "" + structureMeasurementObject.getBaseObject().getName());
            }
            else
            {
                captionText = parameter.getBaseObject().getCaption();
            }
			RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.measurement_parameters_result_table_row, null);
			TextView name = (TextView) row.findViewById(R.id.name);
			TextView value = (TextView) row.findViewById(R.id.value);
			name.setText(captionText);
			String valueText = "";

			// Example: a set text parameter whose raw value is " Auto " is trimmed to "Auto". If
			// the translator returns null or an empty string, "Auto" is shown; otherwise the
			// translated text replaces it.
			if (parameter.isSet()) {
				if (parameter.getValues().size() > 0) {
					if(parameter.getValues().get(0).getValueWithUnit() != null) {
                        valueText = parameter.getValues().get(0).getValueWithUnit().getCodedCombinedValueAndData().trim();

                        if((localization != null) &&
                                (parameter.getBaseObject() != null && parameter.getBaseObject().getParameterValueDataType() == EParameterEnums.ParameterDataValueType.Text)) {
                            String transalted = localization.getMeasurementParameterCaption(parameter.getBaseObjectId(), valueText);
                            if(transalted != null && !transalted.isEmpty()) {
                                valueText = transalted;
                            }
                        }
                    }
					else {
						valueText = parameter.getValues().get(0).getRawValue().trim();
                        if((localization != null) &&
                                (parameter.getBaseObject() != null && parameter.getBaseObject().getParameterValueDataType() == EParameterEnums.ParameterDataValueType.Text)) {
                            String transalted = localization.getMeasurementParameterCaption(parameter.getBaseObjectId(), valueText);
                            if(transalted != null && !transalted.isEmpty()) {
                                valueText = transalted;
                            }
                        }
                    }
				}
			}
			// The row was already inflated, and skipping here discards it; this covers unset
			// parameters, parameters without values, and values that are blank after trimming.
			if(valueText == null || valueText.isEmpty())
            {
                continue;
            }
			value.setText(valueText);
			table.addView(row);
		}

		return table;
	}

	/**
	 * For each result, a non-empty values-with-unit list gives one row per entry, and otherwise
	 * each plain string value gets a row; every row repeats the result's caption. Example: a
	 * result with 2 unit values gives 2 rows with the same caption. When
	 * ResultFormatter.isValidationType accepts the result id, the value goes through formatResult,
	 * or through formatResultDisplay when the parent id is 54. Any other result shows the coded
	 * combined string, or the plain string unchanged.
	 */
	public final LinearLayout createResultsTable(StructureMeasurementObject structureMeasurementObject, StructureObject structureObjectParent) {
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout table = (LinearLayout) inflater.inflate(R.layout.measurement_result_table_layout, null);

		for (StructureMeasurementResult result : structureMeasurementObject.getMeasurementResults()) {
			if(result.getValuesListWithUnit().size() > 0) {
				List<BaseStructureValueWithUnit> results = result.getValuesListWithUnit();
				for (BaseStructureValueWithUnit str : results) {
					RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.measurement_result_table_row, null);
					TextView name = (TextView) row.findViewById(R.id.name);
					TextView value = (TextView) row.findViewById(R.id.value);
					name.setText(result.getBaseObject().getCaption());
					// The validation formatters receive the bare value from getValue(), not the
					// coded combined string shown in the non-validation branch.
					String rawValue = str.getValue();
					String formatedValue;
					if (ResultFormatter.isValidationType(result.getBaseObjectId())) {
						// parent object id 54 uses the display formatting
						if (structureObjectParent.getBaseObjectId() != 54) {
							formatedValue = ResultFormatter.formatResult(result.getBaseObjectId(), rawValue);
						} else {
							formatedValue = ResultFormatter.formatResultDisplay(result.getBaseObjectId(), rawValue);
						}
					} else {
						formatedValue = str.getCodedCombinedValueAndData();
					}
					value.setText(formatedValue);
					table.addView(row);
				}
			}
			else {
				// This is the fallback for results that have no values-with-unit entries; the
				// strings go through the same validation and parent-id rule as above.
				for (String str : result.getValues()) {
					RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.measurement_result_table_row, null);
					TextView name = (TextView) row.findViewById(R.id.name);
					TextView value = (TextView) row.findViewById(R.id.value);
					name.setText(result.getBaseObject().getCaption());
					String formatedValue;
					if (ResultFormatter.isValidationType(result.getBaseObjectId())) {
						if (structureObjectParent.getBaseObjectId() != 54) {
							formatedValue = ResultFormatter.formatResult(result.getBaseObjectId(), str);
						} else {
							formatedValue = ResultFormatter.formatResultDisplay(result.getBaseObjectId(), str);
						}
					} else {
						formatedValue = str;
					}
					value.setText(formatedValue);
					table.addView(row);
				}
			}
		}

		return table;
	}

	/**
	 * Builds the same rows as createResultLimitsTable, reading getSubResultLimits instead: the
	 * caption, then the first value as the coded value-with-unit or the raw value, and empty text
	 * when there are none.
	 */
	public final LinearLayout createSubResultLimitsTable(StructureMeasurementObject structureMeasurementObject) {
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout table = (LinearLayout) inflater.inflate(R.layout.measurement_result_table_layout, null);

		for (StructureMeasurementLimit limit : structureMeasurementObject.getSubResultLimits()) {
			RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.measurement_result_table_row, null);
			TextView name = (TextView) row.findViewById(R.id.name);
			TextView value = (TextView) row.findViewById(R.id.value);
			name.setText(limit.getBaseObject().getCaption());
			String valueText = "";
            if (limit.getValues().size() > 0) {
                DataValue limitValue = limit.getValues().get(0);
                if(limitValue.getValueWithUnit() != null) {
                    valueText = limitValue.getValueWithUnit().getCodedCombinedValueAndData();
                }
                else {
                    valueText = limitValue.getRawValue();
                }
            }
			value.setText(valueText);
			table.addView(row);
		}

		return table;
	}

	/**
	 * Builds the same rows as createResultsTable, including the validation-type and parent-id-54
	 * formatting rule, but over getSubMeasurementResults.
	 */
	public final LinearLayout createSubResultsTable(StructureMeasurementObject structureMeasurementObject, StructureObject structureObjectParent) {
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout table = (LinearLayout) inflater.inflate(R.layout.measurement_result_table_layout, null);

		for (StructureMeasurementResult result : structureMeasurementObject.getSubMeasurementResults()) {
			if(result.getValuesListWithUnit().size() > 0) {
				List<BaseStructureValueWithUnit> results = result.getValuesListWithUnit();
				for (BaseStructureValueWithUnit str : results) {
					RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.measurement_result_table_row, null);
					TextView name = (TextView) row.findViewById(R.id.name);
					TextView value = (TextView) row.findViewById(R.id.value);
					name.setText(result.getBaseObject().getCaption());
					String rawValue = str.getValue();
					String formatedValue;
					if (ResultFormatter.isValidationType(result.getBaseObjectId())) {
						if (structureObjectParent.getBaseObjectId() != 54) {
							formatedValue = ResultFormatter.formatResult(result.getBaseObjectId(), rawValue);
						} else {
							formatedValue = ResultFormatter.formatResultDisplay(result.getBaseObjectId(), rawValue);
						}
					} else {
						formatedValue = str.getCodedCombinedValueAndData();
					}
					value.setText(formatedValue);
					table.addView(row);
				}
			}
			else {
				for (String str : result.getValues()) {
					RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.measurement_result_table_row, null);
					TextView name = (TextView) row.findViewById(R.id.name);
					TextView value = (TextView) row.findViewById(R.id.value);
					name.setText(result.getBaseObject().getCaption());
					String formatedValue;
					if (ResultFormatter.isValidationType(result.getBaseObjectId())) {
						if (structureObjectParent.getBaseObjectId() != 54) {
							formatedValue = ResultFormatter.formatResult(result.getBaseObjectId(), str);
						} else {
							formatedValue = ResultFormatter.formatResultDisplay(result.getBaseObjectId(), str);
						}
					} else {
						formatedValue = str;
					}
					value.setText(formatedValue);
					table.addView(row);
				}
			}
		}

		return table;
	}

    /**
     * Runs on the main thread because both branches touch views. A TREE_ELEMENT_SELECTED event
     * with null data sets selectedItem to null and leaves the view as it was. CLOSE_PROJECT clears
     * the cards but does not reset selectedItem; the next onResume replaces it from the activity
     * anyway.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BtEvent event){
        if(event.getType() == BtEventType.TREE_ELEMENT_SELECTED){
            selectedItem = (StructureResultHelper) event.getData();
            if(selectedItem != null) {
                showMeasurements(selectedItem.getStructureObject(), selectedItem);
            }
        }

        if (event.getType() == BtEventType.CLOSE_PROJECT) {
            clearMeasurementsView();
        }
    }

	/**
	 * Maps the measurement status to a label, a text color and a background. NotSet shows
	 * light-gray text on white. Ok shows white on pass green, Fail shows white on fail red, and
	 * No_Result and Cancel both show white on light gray. Any other status leaves the view as
	 * inflated.
	 */
	public final void setStatusStyle(StructureMeasurementObject structuredMeasurement, TextView statusTextView) {
		switch(structuredMeasurement.getStatus()) {
			case NotSet: {
				statusTextView.setText(getString(R.string.status_not_set));
				statusTextView.setTextColor(getResources().getColor(R.color.light_gray));
				statusTextView.setBackgroundResource(R.color.neutral_white);
				break;
			}
			case Ok: {
				statusTextView.setText(getString(R.string.autotest_status_pass));
				statusTextView.setTextColor(getResources().getColor(R.color.neutral_white));
				statusTextView.setBackgroundResource(R.color.pass_green);
				break;
			}
			case No_Result: {
				statusTextView.setText(getString(R.string.autotest_status_no_result));
				statusTextView.setTextColor(getResources().getColor(R.color.neutral_white));
				statusTextView.setBackgroundResource(R.color.light_gray);
				break;
			}
			case Fail: {
				statusTextView.setText(getString(R.string.autotest_status_fail));
				statusTextView.setTextColor(getResources().getColor(R.color.neutral_white));
				statusTextView.setBackgroundResource(R.color.fail_red);
				break;
			}
			case Cancel: {
				statusTextView.setText(getString(R.string.autotest_status_cancel));
				statusTextView.setTextColor(getResources().getColor(R.color.neutral_white));
				statusTextView.setBackgroundResource(R.color.light_gray);
				break;
			}
			default:
				break;
		}
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
