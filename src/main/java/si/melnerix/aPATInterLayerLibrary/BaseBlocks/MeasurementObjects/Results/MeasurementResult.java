/*
 * Holds one measurement result: its caption, an optional default unit and prefix, a value data
 * type and a lazily created list of values. The cursor constructor reads DefaultPrefix,
 * DefaultUnit and DataType from the row and resolves the unit and prefix through the interlayer's
 * unit and prefix lists. It swaps in a localized name when the translator returns a non-empty one,
 * and otherwise keeps the row's caption without logging.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Results;

import android.content.Context;
import android.database.Cursor;

import app.localization.Localization;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.SimpleNode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.SimpleNodes;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.UnitAndPrefix;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class MeasurementResult extends RawBaseDataSetObject<MeasurementResult> {
	private UnitAndPrefix UnitAndPref;
	/**
	 * Stays UnknownType for results built from an id and caption; only the cursor constructor sets
	 * it.
	 */
	private EParameterEnums.ParameterDataValueType ParameterValueDataType = EParameterEnums.ParameterDataValueType.UnknownType;
	private SimpleNodes Values = null;

	public MeasurementResult(int id, String caption) {
		super(id, caption);
	}

	public UnitAndPrefix getUnitAndPrefix(){
		return UnitAndPref;
	}

	public EParameterEnums.ParameterDataValueType getValueDataType(){
		return ParameterValueDataType;
	}

	public void setDefaultValue(SimpleNode defaultValue){
	}

	public SimpleNodes getValues(){
		// Created on first access with capacity 4, so callers get a non-null list.
		if (Values == null){
			Values = new SimpleNodes(4);
		}
		return Values;
	}

	public MeasurementResult(int id, String caption, MeasurementResult parentOwner) {
		super(id, caption, parentOwner);
	};
	
	public MeasurementResult(Context ctx, Cursor cursor) {
		super(ctx, cursor);
		
		int defPrefix = cursor.getInt(cursor.getColumnIndex("DefaultPrefix"));
		int defUnit = cursor.getInt(cursor.getColumnIndex("DefaultUnit"));

		// When both ids are negative, UnitAndPref stays null and getUnitAndPrefix returns null;
		// otherwise both ids are looked up.
		if (defPrefix >= 0 || defUnit >= 0){
			UnitAndPref = new UnitAndPrefix(
					InterLayerBase.getInterLayer().getUnits().getById(defUnit),
					InterLayerBase.getInterLayer().getUnitPrefixes().getById(defPrefix),
					true);
		}

		int parameterType = cursor.getInt(cursor.getColumnIndex("DataType"));
		this.ParameterValueDataType = EParameterEnums.ParseDataTypeValue(parameterType);

		Localization languageTranslator = InterLayerBase.getLanguageTranslator();
		if (languageTranslator != null){
			String name = languageTranslator.getMeasurementResultName(this._id);
			if (name != null && !name.isEmpty()){
				this.setCaption(name);
			}
		}
	}
};
