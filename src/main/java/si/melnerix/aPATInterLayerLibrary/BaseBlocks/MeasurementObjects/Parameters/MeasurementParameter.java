/*
 * Represents a measurement parameter that can be built in code from an id and caption, or from a
 * database row, and pushes its pending value edits to the interlayer. The cursor constructor lets
 * the base class read the row first. It then replaces the caption with the localized name when a
 * translator is set and returns a non-empty name. If a translator is set but has no name, it logs
 * an error and keeps the row's caption. saveManipulatedValues sends the three pending sets held by
 * the base class in one call and then empties them.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Parameters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.localization.Localization;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.BcParameterBase;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class MeasurementParameter extends BcParameterBase<MeasurementParameter>{

	private static final String TAG = "MeasParam";

	public MeasurementParameter(int id, String caption) {
		super(id, caption);
	}

	/**
	 * Sends the pending added, removed and updated value sets to section 201 of this parameter,
	 * then clears all three so a later call does not send them again. It returns early only when
	 * nothing was added, removed or updated.
	 */
	public void saveManipulatedValues(){
		if (_hashToBeManipulatedAdded.size() == 0 && _hashToBeManipulatedRemoved.size() == 0 && _hashToBeManipulatedUpdated.size() == 0){
			return;
		}
		// If this call throws, the clears below are skipped and the pending sets keep their
		// entries.
		InterLayerBase.getInterLayer().updateFileFromSection(this.getId(), String.valueOf(201), this._hashToBeManipulatedAdded, this._hashToBeManipulatedRemoved, this._hashToBeManipulatedUpdated);
		this._hashToBeManipulatedRemoved.clear();
		this._hashToBeManipulatedAdded.clear();
		this._hashToBeManipulatedUpdated.clear();
	}

	public MeasurementParameter(int id, String caption, EParameterEnums.ParameterDataValueType parameterValueDataType, EParameterEnums.ParameterSelectionMode parameterMode){
		super(id, caption, parameterValueDataType, parameterMode);
	}

	public MeasurementParameter(int id, String caption, MeasurementParameter parentOwnerParameter) {
		super(id, caption, parentOwnerParameter);
	}

	public MeasurementParameter(Context context, Cursor cursor) {
		super(context, cursor);

		Localization languageTranslator = InterLayerBase.getLanguageTranslator();
		if (languageTranslator != null){
			String name = languageTranslator.getMeasurementParameter(this._id);
			if (name != null && !name.isEmpty()){
				this.setCaption(name);
			} else {
				Log.e(TAG, "Couldnt find translation for meas param: " + _id);
			}
		}
	}
}
