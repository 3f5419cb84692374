/*
 * Converts status values from two other sources into StatusEnum: a ResultStatus enum and an
 * integer code.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon;

import app.measurement.ResultStatus;

public class TranslateTranslatorStatus
{
	public static StatusEnum Translate(ResultStatus value)
	{
		StatusEnum retval = null;
		switch(value)
		{
			case Ok:
				retval = StatusEnum.Ok;
				break;
			case Cancel:
				retval = StatusEnum.Cancel;
				break;
			case Fail:
				retval = StatusEnum.Fail;
				break;
			case No_Result:
				retval = StatusEnum.No_Result;
				break;
			// Any ResultStatus constant not listed above maps to NotSet.
			default:
				retval = StatusEnum.NotSet;
				break;
		}
		return retval;
	}

	public static StatusEnum TranslateSigmaStatusMeasurementsToStatusEnum(int value )
	{
		// These codes differ from StatusEnum's own: here 1 is Ok and 3 is PassConditional, where
		// StatusEnum codes them 0 and 4; 0 and unknown codes give NotSet.
		switch (value)
		{
			case 0: return StatusEnum.NotSet;

			case 1: return StatusEnum.Ok;

			case 2: return StatusEnum.Fail;

			case 3: return StatusEnum.PassConditional;

			default: return StatusEnum.NotSet;
		}
	}
}
