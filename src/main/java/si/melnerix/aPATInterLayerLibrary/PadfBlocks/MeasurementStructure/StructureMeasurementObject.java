/*
 * Stores one measurement record tied to a base Measurement definition chosen by its object id: its
 * status, set parameters, results, limits and their sub lists, and an instrument linked by GUID.
 * It converts the record to and from a compact QR text and XML, and builds a Sigma upload string
 * from the stored raw string. QR encoding walks the sorted translator list that QrObjectRegistry
 * holds for the base id. Decoding reads fields back by position in that same sorted list, so both
 * directions depend on one order. Results and limits are routed into main or sub collections by
 * looking up their ids in the base definition, and every collection except the parameter list is
 * created lazily by its getter. Both XML writers and toInstrumentList also put the linked
 * instrument into the static _usedInstruments map of StructureObjectWriter, which is shared by all
 * records written.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure;

import android.util.Log;
import android.util.Xml;

import autotest2.AutotestDefinitions;
import autotest2.AutotestUtils;
import autotest2.ParameterDefinition;
import autotest2.TableDefinition;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.measurement.QrObject;
import app.measurement.QrObjectRegistry;
import app.measurement.QrTranslatorObject;
import app.measurement.QrType;

import org.xmlpull.v1.XmlSerializer;

import util.HexUtil;
import app.util2.IdGenerator;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Meauserements.Measurement;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Meauserements.Measurements;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Parameters.MeasurementParameter;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.Tuple;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnumParser;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureBaseCommon;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter.StructureObjectWriter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XmlParser.StructureMeasurementObjectParserPartial;

import com.google.gson.annotations.Expose;

/**
 * A measurement record whose shape comes from the base Measurement selected by baseObjectId; both
 * constructors give the superclass the PAT measurement catalogue from the inter-layer singleton.
 */
public class StructureMeasurementObject extends StructureBaseCommon<Measurement, Measurements>
{
	private static final String                         TAG                 = "aPAT>StructureMO";
	private static final String                         TEXT_EMPTY          = "";
	/**
	 * ISO-8859-1 maps each byte from 0 to 255 to exactly one char and back, so the single-byte
	 * quantity and unit codes of Sigma records survive the trip through String.
	 */
	private static final Charset DEFAULT_CHARSET = Charset.forName("ISO-8859-1");

	/**
	 * Stays No_Result until setStatus is called by a parser, a clone or the caller.
	 */
	private StatusEnum                                  status              = StatusEnum.No_Result;

	@Expose
	private String                                      guid;
	/**
	 * Holds one entry per parameter of the base definition, built by setObjectId, and entries are
	 * written out only when set. Unlike the other collections it has no lazy creation and can be
	 * null.
	 */
	private StructureMeasurementParameters              measurementParameters;
	private StructureMeasurementLimits                  measurementLimits;
	private StructureMeasurementResults                 measurementResults;
	/**
	 * Holds results whose id is in the base definition's sub-result list, as sorted by addResult;
	 * the QR encoder falls back to it when a result id is not in measurementResults.
	 */
	private StructureMeasurementResults                 measurementSubResults;
	private StructureMeasurementLimits                  subMeasurementLimits;
	                                                   
	/**
	 * Cache for the instrument named by structureInstrumentGuId; getStructureInstrument refreshes
	 * it from the active project when the GUIDs differ.
	 */
	private StructureInstrument                         structureInstrument;
	@Expose
	private String                                      structureInstrumentGuId;

	/**
	 * Result fields are written as value followed by ':'. The first parameter or limit then turns
	 * the trailing ':' into '+', and each following code is appended with no separator. With
	 * results sorted first, base id 12, status 1, results 0.35 and 200, and parameter and limit
	 * codes A and B give M:12:1:0.35:200+AB. Any exception thrown here reaches toQRCode, which
	 * then returns an empty string.
	 */
	private String convertToQrObject(AutotestDefinitions autotestDefinitions, String version)
	{
		StringBuilder returnValue = new StringBuilder();
		QrObject measurementObject = QrObjectRegistry.getMeasurementObject(getBaseObjectId());

		// Sorting the registry's list before the walk gives the order that fromQrString relies on
		// when it maps field n to translator n - 3.
		measurementObject.sortTranslatorObjects();

		returnValue.append("M:");
		returnValue.append(getBaseObjectId());
		returnValue.append(":");
		// fromQrString reads this field back with Integer.parseInt and StatusEnumParser, so it has
		// to be numeric text.
		returnValue.append(getStatus().getValue());
		returnValue.append(":");

		boolean parametersAdded = false;


		for (QrTranslatorObject translator : measurementObject.getTranslatorObjects())
		{
			if (translator.getType() == QrType.MeasurementResult)
			{
				// Main results are searched first, and sub results only when the id is not found
				// there.
				StructureMeasurementResult r = getMeasurementResults().getById(translator.getBaseObjectId());
				if (r == null) {
					r = getSubMeasurementResults().getById(translator.getBaseObjectId());
				}
				if (r != null) {
					// The first value with a unit wins, then the first raw value. A result with
					// neither, or no stored result at all, writes '---'. Only element 0 is ever
					// used.
					if ((r.getValuesListWithUnit() != null) && (r.getValuesListWithUnit().size() > 0)) {
						// Ids 79 and 153 add the unit prefix to the value, by caption and by name
						// respectively. Id 385 writes the raw value even though a unit value
						// exists. The 115 branch tests the result's own base object id rather than
						// the translator id, and appends 'k'.
						if (translator.getBaseObjectId() == 79) { // Amp Fuse special case
							returnValue.append
									(
											r.getValuesListWithUnit().get(0).getValue().trim() +
													r.getValuesListWithUnit().get(0).getBaseUnitAndPrefix().getPrefix().getCaption()
									);
						}
						else if (translator.getBaseObjectId() == 153) { // multiple value fuse special case
							returnValue.append
									(
											r.getValuesListWithUnit().get(0).getValue().trim() +
													r.getValuesListWithUnit().get(0).getBaseUnitAndPrefix().getPrefix().getName()
									);
						}
						else if(translator.getBaseObjectId() == 385){
							returnValue.append(r.getValues().get(0).trim());
						}
						else if (r.getBaseObject().getId() == 115)
						{
							returnValue.append(r.getValuesListWithUnit().get(0).getValue().trim() + "k");
						}
						else {
							returnValue.append(r.getValuesListWithUnit().get(0).getValue().trim());
						}
					}
					else if ((r.getValues() != null) && (r.getValues().size() > 0)) {
						returnValue.append(r.getValues().get(0).trim());						
					}
					else {
						returnValue.append("---");	
					}
				}
				else {
					returnValue.append("---");
				}
				// Every result slot ends with ':' whatever was written, so positions stay aligned
				// for the decoder.
				returnValue.append(":");
			}
			else if (translator.getType() == QrType.MeasurementParameter)
			{
				// Runs once: the ':' after the last result becomes '+', so M:12:1:0.35: becomes
				// M:12:1:0.35+, marking where the code part starts.
				if (!parametersAdded) {
					returnValue.deleteCharAt(returnValue.length() - 1);
					returnValue.append("+");
                    parametersAdded = true;
				}
				
				// A parameter that is missing or not set appends nothing at all. A set one with no
				// values appends '-', which the decoders turn into '---'.
				StructureMeasurementParameter p = getMeasurementParameters().getById(translator.getBaseObjectId());

				if (p != null && p.isSet()) {
					
					if ((p.getValues() != null) && (p.getValues().size() > 0)) {
						
						String value = "";
						// The value table is found by this record's base id, and the parameter
						// definition by the translator id. findValueNameWithSuffix maps the value
						// text to its code; an empty code is only logged, so an empty string is
						// appended.
						TableDefinition table = autotestDefinitions.findTable(this.getBaseObjectId());
						ParameterDefinition param = table.findValueByParameterId(translator.getBaseObjectId());	
						if (p.getValues().get(0).getValueWithUnit() != null) {
							// Id 225 looks up its code from the raw text instead of the
							// unit-parsed value.
							if (p.getBaseObjectId() == 225) // L-N polarity special case
							{
								value = p.getValues().get(0).getRawValue();
							}
							else {
								value = p.getValues().get(0).getValueWithUnit().getValue();
							}
						}
						else {
							value = p.getValues().get(0).getRawValue().trim();
							Log.e(TAG, "We couldt get raw param value without unit!!!!");
						}
						
						String lookupValue = AutotestUtils.findValueNameWithSuffix(param, value, true);
						returnValue.append(lookupValue);
						if (lookupValue.length() == 0 && !value.equals("---")) {
							Log.e(TAG, "No parameter value code !!!!");
							Log.e(TAG, "Searching: " + value);
							Log.e(TAG, "Values: " + table.getSortedValues());
						}
					}
					else {
						returnValue.append("-");
					}
				}
			}
			else if (translator.getType() == QrType.MeasurementLimit)
			{
				if (!parametersAdded) {
					returnValue.deleteCharAt(returnValue.length() - 1);
					returnValue.append("+");
                    parametersAdded = true;
				}
				
				// Uses the same main-then-sub lookup as results, on the limit lists.
				StructureMeasurementLimit l = getResultLimits().getById(translator.getBaseObjectId());
				if (l == null) {
					l = getSubResultLimits().getById(translator.getBaseObjectId());
				}
				// A limit that is not stored keeps its place with the no-value code, which the
				// decoders read back as "---".
				if (l == null) {
					// The exact version text V34 with base id 68 writes the placeholder wrapped in
					// colons, matching the colon form used for stored limits further down.
					// continue skips the table lookup, which needs a stored value.
					returnValue.append(version.equals("V34") & baseObjectId == 68 ? ":---:" : "-");
					continue;
				}
				
				String value = "";
				TableDefinition      table = autotestDefinitions.findTable(this.getBaseObjectId());
				ParameterDefinition  param = table.findValueByParameterId(translator.getBaseObjectId());
				// Only the first limit value is used. A stored limit must hold at least one value
				// here, or get(0) throws and toQRCode returns an empty string.
				if (l.getValues().get(0).getValueWithUnit() != null) {
					value = l.getValues().get(0).getValueWithUnit().getValue();
				}
				else {
					value = l.getValues().get(0).getRawValue().trim();
					Log.e(TAG, "We couldt get raw limit value without unit!!!!");
				}
				// Id 124 replaces the value with the unit value plus 'k' before the lookup, so
				// this limit needs a unit value even though the branch above accepts a missing
				// one.
				if (l.getBaseObjectId() == 124) { // GFI current (it can have dot in it)
					value = l.getValues().get(0).getValueWithUnit().getValue() + "k";
				}
				String limitValueForQr = AutotestUtils.findValueNameWithSuffix(param, value, true);
				// For V34 with base id 68 the limit text itself goes out between colons instead of
				// a code. With one parameter coded A, a limit of 0.5 and results M:68:1:0.1, the
				// text becomes M:68:1:0.1+A:0.5:, which parseQRParametersPartEarthBondV34 splits
				// into A and 0.5.
				if(version.equals("V34") & baseObjectId == 68){
					returnValue.append(":");
					returnValue.append(value);
					returnValue.append(":");
				} else {
					returnValue.append(limitValueForQr);
				}
				if (limitValueForQr.length() == 0 && !value.equals("---")) {
					Log.e(TAG, "No limit value code !!!!");
					Log.e(TAG, "Searching: " + value);
					Log.e(TAG, "Values: " + table.getSortedValues());
				}
			}
		}
		
		// With no parameters or limits, the ':' after the last result still becomes '+'. So
		// M:12:1:0.35: ends as M:12:1:0.35+, and a record with no translators at all gives
		// M:12:1+.
		if (!parametersAdded) {
			returnValue.deleteCharAt(returnValue.length() - 1);
			returnValue.append("+");
		}

		return returnValue.toString();
	}

	/**
	 * Leaves measurementParameters null, so setObjectId, setObjectIdAndParametrs or
	 * setMeasurementPRL must run before anything that iterates the parameters, such as ToXml.
	 */
	public StructureMeasurementObject(String guid)
	{
		super(InterLayerBase.getInterLayer().getMeasurementsForPAT());
		this.guid = guid;
	}

	/**
	 * Also builds one empty parameter entry per parameter of the base definition, through
	 * setObjectId.
	 */
	public StructureMeasurementObject(String guid, int objectId)
	{
		super(InterLayerBase.getInterLayer().getMeasurementsForPAT());
		this.guid = guid;
		setObjectId(objectId);
	}

	/**
	 * Reverses convertToQrObject. The part before '+' holds M, the base id, the status and the
	 * result fields; the part after it holds the parameter and limit codes. A failure anywhere is
	 * logged with the field index reached. The partly filled record is then returned, or null if
	 * the failure came before construction.
	 */
	public static StructureMeasurementObject fromQrString(String autotestversion, String qrCode, AutotestDefinitions autotestDefinitions)
	{
		StructureMeasurementObject result = null;
		int field = 0;

		try
		{
			// The '+' is escaped because split takes a regex. Trailing empty parts are dropped, so
			// M:12:1:0.35+ splits into one part and no codes are read. Only input made of '+'
			// alone gives zero parts.
			String[] measurementParts = qrCode.split("\\+");

			if (measurementParts.length == 0)
			{
				Log.e(TAG, "Qr code not containing expected fields:" + qrCode);
				return null;
			}

			// Limit -1 keeps empty fields at the end as well, so empty results keep their
			// positions. For example, M:12:1::0.35 yields five fields with an empty result at
			// index 3.
			String[] fields = measurementParts[0].split(":", -1 );

			char[] measurementParametersCodes = null;
			// Codes are read only when there are exactly two parts.
			if (measurementParts.length == 2)
			{
				measurementParametersCodes = measurementParts[1].toCharArray();
			}
			
			// fields[0] is not checked; index 1 is the base id and index 2 the status.
			int             measurementObjectId = Integer.parseInt(fields[1]);

			// The record gets a fresh id and, through the id constructor, its empty parameter
			// list, which the code parsers fill by id.
			result = new StructureMeasurementObject(IdGenerator.randomId(24), measurementObjectId);

			QrObject qrObject = QrObjectRegistry.getMeasurementObject(result.getBaseObjectId());

			qrObject.sortTranslatorObjects();						
			
			int numberOfFields = 0;

			result.setStatus(Integer.parseInt(fields[2]));

            // Field n maps to sorted translator n - 3. numberOfFields counts every field from
            // index 3, so for M:12:1:0.35:200 it is 2, and the code part starts at translator 2.
            for (field = 3; field < fields.length; field++)
            {
                if (fields[field] != null)
                {
	                QrTranslatorObject translator = qrObject.getTranslatorObjects().get(field - 3);

	                if (translator.getType() == QrType.MeasurementResult)
	                {
	                	// Each result field is stored twice: as raw text, and as the unit value
	                	// that DataValue parses from it.
	                	StructureMeasurementResult strctMsrmnt = new StructureMeasurementResult(translator.getBaseObjectId());

	                	DataValue tmpDataValue      = DataValue.CreateDataValue(fields[field], true);
	                    strctMsrmnt.addValue(fields[field]);
						strctMsrmnt.addValueWithUnit(tmpDataValue.getValueWithUnit());
	                			                   	
						// The type is already known to be a result, so this only skips an empty
						// field for id 385. Every other result is added, even when empty.
						if (translator.getType() != QrType.MeasurementResult || translator.getBaseObjectId() != 385 || !fields[field].isEmpty()) {
							result.addResult(strctMsrmnt);
						}

					}

	                numberOfFields++;
	            }
            }

            // The Earth bond path here matches any version starting with V34, while the encoder
            // switches only on the exact text V34.
            if (measurementParts.length == 2) {
            	// Handle measurement parameters codes
            	if(autotestversion.startsWith("V34")  && measurementObjectId == 68){
                    String measurementParametersCodesString = measurementParts[1];
                    parseQRParametersPartEarthBondV34(autotestDefinitions, result, measurementParametersCodesString, qrObject, numberOfFields);

                }
            	else {
                    parseQRParametersPart(autotestDefinitions, result,
                            measurementParametersCodes, qrObject, numberOfFields);
                }
            }
		}
		catch (Exception ex)
		{
			Log.e(TAG, String.format("Error parsing field %s data %s from QRString params: ex %s", field, qrCode, ex.getMessage()));
		}

		return result;
	}

    /**
     * Reads the code part as colon-separated tokens, with token j belonging to translator
     * numberOfFields + j. A parameter token contributes only its first char as a code. A limit
     * token is kept whole as the limit text; findValuePair is called with code '1' only to fetch
     * the description appended after it. Trailing empty tokens are dropped by split, so A:0.5:
     * gives the two tokens A and 0.5.
     */
    private static void parseQRParametersPartEarthBondV34(AutotestDefinitions autotestDefinitions, StructureMeasurementObject result, String measurementParametersCodes, QrObject qrObject, int numberOfFields) {
        int measurementParametersCodesOffset = numberOfFields + 3;
        String[] params = measurementParametersCodes.split(":");
        String limitCodeStr = "";
        int j = 0;
        for (int i = measurementParametersCodesOffset; i < (params.length) + measurementParametersCodesOffset; i++) {
            QrTranslatorObject t = null;
            try {
                t = qrObject.getTranslatorObjects().get(i - 3);

            } catch (Exception ex) {
                // An index past the translator list surfaces as a NullPointerException with this
                // fixed text, which fromQrString catches and logs.
                throw new NullPointerException("Cant find QR parameter/limit object for ");
            }


            if (t != null) {
                if (t.getType() == QrType.MeasurementParameter) {
                    char paramValueCode = params[j].charAt(0);
                    // j is the position within the code part, not the translator index, and
                    // findValuePair receives it together with the structure object id.
                    AutotestUtils.ValueInfo valueInfo = AutotestUtils.findValuePair(qrObject.getStructureObjectId(), j, paramValueCode, autotestDefinitions, false);
                    if (valueInfo.code.length() == 0 && paramValueCode != '-') {
                        Log.e(TAG, String.format("Error finding parameter value from value code (%s): %s", paramValueCode, qrObject));
                    }
                    // A '-' code restores the '---' no-value text that the encoder writes as '-'
                    // for a set parameter with no values.
                    DataValue param = (paramValueCode == '-') ? DataValue.CreateDataValue("---", true) :
                            DataValue.CreateDataValue(valueInfo.code + valueInfo.description, true);
                    // Sets the value on the entry created from the base definition, so the
                    // parameter id must be one of that definition's parameters.
                    result.getMeasurementParameters().getById(t.getBaseObjectId()).setValue(param);


                } else if (t.getType() == QrType.MeasurementLimit) {


                    limitCodeStr = params[j];
                    AutotestUtils.ValueInfo valueInfo = AutotestUtils.findValuePair(qrObject.getStructureObjectId(), j, '1', autotestDefinitions, false);

                    if (valueInfo.code.length() == 0) {
                        Log.e(TAG, "Error finding limit value from value code:" + qrObject);
                    }

                    // The token replaces the looked-up code, so the limit reads as the token text
                    // followed by the description found for position j.
                    valueInfo.code = limitCodeStr;

                    StructureMeasurementLimit structureMeasurementLimit = new StructureMeasurementLimit(t.getBaseObjectId());
                    DataValue limit = DataValue.CreateDataValue(valueInfo.code + valueInfo.description, true);
                    structureMeasurementLimit.addLimitValue(limit);
                    result.addLimit(structureMeasurementLimit);

                }
                j++;
            }
        }
    }

    /**
     * Reads one char per translator, starting at translator numberOfFields. With two result fields
     * and codes AB, i takes the values 5 and 6, reading translators 2 and 3 with j at 0 and 1.
     */
    private static void parseQRParametersPart(AutotestDefinitions autotestDefinitions, StructureMeasurementObject result, char[] measurementParametersCodes, QrObject qrObject, int numberOfFields) {
		int measurementParametersCodesOffset = numberOfFields + 3;
		int measurementParametersNumberOfFields = measurementParametersCodes.length;
		int j = 0;

		for (int i = measurementParametersCodesOffset; i < measurementParametersCodesOffset + measurementParametersNumberOfFields; i++) {
            QrTranslatorObject t = null;
            try {
                t = qrObject.getTranslatorObjects().get(i - 3);
            } catch (Exception ex) {
                throw new NullPointerException("Cant find QR parameter/limit object for ");
            }

            if (t != null) {
                if (t.getType() == QrType.MeasurementParameter) {
                    char paramValueCode = measurementParametersCodes[j];
                    AutotestUtils.ValueInfo valueInfo = AutotestUtils.findValuePair(qrObject.getStructureObjectId(), j, paramValueCode, autotestDefinitions, false);
                    if(valueInfo.code.length() == 0 && paramValueCode != '-')
                    {
                        Log.e(TAG, String.format("Error finding parameter value from value code (%s): %s", paramValueCode, qrObject));
                    }
                    DataValue param = (paramValueCode == '-') ? DataValue.CreateDataValue("---", true) :
                            DataValue.CreateDataValue(valueInfo.code + valueInfo.description, true);
                    result.getMeasurementParameters().getById(t.getBaseObjectId()).setValue(param);

                } else if (t.getType() == QrType.MeasurementLimit) {
                    char limitCode = measurementParametersCodes[j];
                    AutotestUtils.ValueInfo valueInfo = AutotestUtils.findValuePair(qrObject.getStructureObjectId(), j, limitCode, autotestDefinitions, false);
                    if (valueInfo.code.length() == 0) {
                        Log.e(TAG, "Error finding limit value from value code:" + qrObject);
                    }
                    StructureMeasurementLimit structureMeasurementLimit = new StructureMeasurementLimit(t.getBaseObjectId());
                    // A '-' gives the '---' no-value limit, matching the '-' the encoder writes
                    // for a limit it does not find. The new limit is routed into the main or sub
                    // list by addLimit.
                    DataValue limit = (limitCode == '-') ? DataValue.CreateDataValue("---", false) :
                            DataValue.CreateDataValue(valueInfo.code + valueInfo.description, true);
                    structureMeasurementLimit.addLimitValue(limit);
                    result.addLimit(structureMeasurementLimit);
                }
                // j only advances when a translator was found, which keeps it in step with the
                // code position.
                j++;
            }
        }
    }

    /**
     * Parsing is delegated entirely to the partial XML parser, given the text of one M element.
     */
    public static StructureMeasurementObject fromXml(String subEl)
	{
		StructureMeasurementObjectParserPartial parser = new StructureMeasurementObjectParserPartial();

		return parser.ParseXML(subEl);
	}

	/**
	 * Builds a copy with a new id and the same base id, status and raw string. Set parameter
	 * values are copied with cloneRaw, and every result and limit with its own clone method. Any
	 * exception is logged and null is returned rather than a partial copy.
	 */
	public StructureMeasurementObject CloneRaw()
	{
		try
		{
			String guid = IdGenerator.randomId(24);
			
			StructureMeasurementObject clone = new StructureMeasurementObject(guid, getBaseObjectId());

			clone.setStatus(getStatus());
			clone.setOldRawString(getOldRawString());

			if (getMeasurementParameters() != null) {
				for (StructureMeasurementParameter p : getMeasurementParameters()) {
					if (p.isSet()) {
						for (DataValue v : p.getValues()) {
							// The clone's parameter list comes from the same base definition, so
							// getById finds the matching entry; values are appended, not replaced.
							clone.getMeasurementParameters().getById(p.getBaseObjectId()).addValue(v.cloneRaw());
						}
					}
				}
			}

			// The lazy getters create empty lists, so these loops run zero times when nothing was
			// stored, rather than failing.
			for (StructureMeasurementResult r : getMeasurementResults())
			{
				clone.getMeasurementResults().add(r.CloneRaw());
			}

			for (StructureMeasurementResult r : getSubMeasurementResults())
			{
				clone.getSubMeasurementResults().add(r.CloneRaw());
			}
			
			for (StructureMeasurementLimit l : getResultLimits())
			{
				clone.getResultLimits().add(l.cloneRaw());
			}
			for (StructureMeasurementLimit l : getSubResultLimits())
			{
				clone.getSubResultLimits().add(l.cloneRaw());
			}

			if (getStructureInstrument() != null)
			{
				// setStructureInstrument only records the GUID of the copy, so the clone later
				// resolves its instrument from the active project by that GUID.
				clone.setStructureInstrument(new StructureInstrument(getStructureInstrument()));
			}

			return clone;
		}
		catch (Exception ex)
		{
			Log.e(TAG, String.format("Cloning of %s Failed!", TAG));
		}

		return null;
	}

	/**
	 * Returns the stored raw string as is, which may be null.
	 */
	public String GetSigmaExportString()
	{
		 return getOldRawString();
	}

	/**
	 * One R record parsed from the raw string. Quantity and unit are kept as single bytes and
	 * returned as one-char strings through DEFAULT_CHARSET.
	 */
	public static class SigmaResultHolder {
		private String limitFromTable;
		private String originalLine;
		private byte quantity;
		private byte unit;
		private String result;
		private String status;
		private String limitFromResponse;

		private SigmaResultHolder() {}

		public String getLimitFromResponse() {
			return limitFromResponse;
		}

		public String getOriginalLine() {
			return originalLine;
		}

		public String getQuantity() {
			return new String(new byte[]{quantity,}, DEFAULT_CHARSET);
		}

		public String getResult() {
			return result;
		}

		public String getStatus() {
			return status;
		}

		public String getUnit() {
			return new String(new byte[]{unit,}, DEFAULT_CHARSET);
		}

		public void setLimitFromResponse(String limitFromResponse) {
			this.limitFromResponse = limitFromResponse;
		}

		public void setOriginalLine(String originalLine) {
			this.originalLine = originalLine;
		}

		public void setQuantity(byte quantity) {
			this.quantity = quantity;
		}

		public void setUnit(byte unit) {
			this.unit = unit;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
	/**
	 * One F record of the raw string: its function code char, its status char and the results
	 * parsed from it.
	 */
	public static class SigmaFunctionObjects {

		List<SigmaResultHolder> resultList;


		public void setResultList(List<SigmaResultHolder> resultList) {
			this.resultList = resultList;
		}
		public String functionCode;
		public String status;
		public Charset _charset;

		private SigmaFunctionObjects(String functionCode, String status, Charset _charset) {
			this.functionCode = functionCode;
			this.status = status;
			resultList = new ArrayList<>();
			this._charset = _charset;


		}
	}
	/**
	 * Parses the raw string into F records and rebuilds only the last one found as the upload
	 * text. The text is F and the function code, then the status when there are no results or a
	 * NUL otherwise. Each non-empty result then adds R, quantity, unit, value, NUL and status,
	 * plus an optional L, limit and NUL.
	 */
	public String GetSigmaUploadString() throws Exception
	{
		try {
			String rawData = getOldRawString();
			// DOTALL lets each single-char group match any byte, newline included. Group 3 is the
			// R run up to the next 'F'. When no R follows it is empty, not null, and the result
			// list stays empty.
			Pattern regex1 = Pattern.compile("F(.)(.)((R[^F]+)?)",
					Pattern.DOTALL | Pattern.MULTILINE);
			Matcher matcher = regex1.matcher(rawData);

			// Matches R, quantity, unit and the value up to the first NUL, then the NUL itself and
			// the status char.
			Pattern regexResultF = Pattern.compile("R(.)(.)([^\0]*).(.)",
					Pattern.DOTALL | Pattern.MULTILINE);
			// Like the pattern above, plus an L and the limit text up to the next NUL. So RAV1.5,
			// NUL, P, L2.0, NUL gives quantity A, unit V, result 1.5, status P and limit 2.0.
			Pattern regexResultFWithLimit = Pattern.compile("R(.)(.)([^\0]*).(.)L([^\0]*)",
					Pattern.DOTALL | Pattern.MULTILINE);

			SigmaFunctionObjects functionObj = null;
			while (matcher.find()) {
						matcher.group(0);
						String funcCode = matcher.group(1);
						String status = matcher.group(2);

						functionObj = new SigmaFunctionObjects(funcCode, status, DEFAULT_CHARSET);


						String temp = matcher.group(3);
						if ((null == temp))
							continue;

						Matcher matcherRawResult = regexResultF.matcher(temp);
						Matcher matcherRawResultAdvanced  = regexResultFWithLimit.matcher(temp);

						boolean theWithLimitFound = false;

						List<SigmaResultHolder> resultsList = new ArrayList<>();
						// If any record matches the with-limit pattern, only those records are
						// kept; the plain pattern runs only when none did.
						while (matcherRawResultAdvanced.find()) {
									SigmaResultHolder temporaryHolder = new SigmaResultHolder();
									temporaryHolder.setOriginalLine(matcherRawResultAdvanced.group(0));
									// getBytes in ISO-8859-1 yields one byte per char, so element
									// 0 is exactly the matched char.
									temporaryHolder.setQuantity(matcherRawResultAdvanced.group(1).getBytes(DEFAULT_CHARSET)[0]);
									temporaryHolder.setUnit(matcherRawResultAdvanced.group(2).getBytes(DEFAULT_CHARSET)[0]);
									temporaryHolder.setResult(matcherRawResultAdvanced.group(3));
									temporaryHolder.setStatus(matcherRawResultAdvanced.group(4));
									String result = matcherRawResultAdvanced.group(5);
									temporaryHolder.setLimitFromResponse(result);
									resultsList.add(temporaryHolder);
									theWithLimitFound = true;
						}

						if(!theWithLimitFound) {
							while (matcherRawResult.find()) {
									SigmaResultHolder temporaryHolder = new SigmaResultHolder();
									temporaryHolder.setOriginalLine(matcherRawResult.group(0));
									temporaryHolder.setQuantity(matcherRawResult.group(1).getBytes(DEFAULT_CHARSET)[0]);
									temporaryHolder.setUnit(matcherRawResult.group(2).getBytes(DEFAULT_CHARSET)[0]);
									temporaryHolder.setResult(matcherRawResult.group(3));
									temporaryHolder.setStatus(matcherRawResult.group(4));
									temporaryHolder.setLimitFromResponse(null);
									resultsList.add(temporaryHolder);
							}

						}
				functionObj.setResultList(resultsList);
			}


			// functionObj is null when the raw string has no F record, and the resulting
			// NullPointerException becomes the Exception thrown at the end.
			StringBuilder ret = new StringBuilder();
			ret.append("F"); //key

			// Function code m is written as the fixed escape below instead of as itself.
			if(functionObj.functionCode.equals("m")){
				ret.append("\017");
			}else {
				ret.append(functionObj.functionCode); // function code
			}
			// The record status is written only when there are no results. Otherwise a NUL takes
			// its place and each result carries its own status.
			if (functionObj.resultList.size() == 0) {
				ret.append(functionObj.status);
			} else {
				ret.append("\000");
			}
			for (SigmaResultHolder resultFromList : functionObj.resultList) {

				// Results with null or empty text are left out entirely.
				if( null == resultFromList.getResult() || resultFromList.getResult().length() == 0) {
					continue;
				}

				ret.append("R");
				ret.append(resultFromList.getQuantity());
				// A value starting with --- gets one more '-', so --- goes out as ----. Any other
				// value has '.00' removed, so 12.00 goes out as 12.
				if (resultFromList.getResult().startsWith("---")) {
					ret.append(resultFromList.getUnit());
					ret.append(resultFromList.getResult());
					ret.append("-");
					ret.append("\000"); // terminator
				} else {
					ret.append(resultFromList.getUnit());
					ret.append(resultFromList.getResult().replace(".00", ""));
					ret.append("\000"); // terminator
				}

				ret.append(resultFromList.getStatus()); // status
				// The limit is written only when the with-limit pattern supplied it; the plain
				// pattern sets it to null.
				if( null != resultFromList.limitFromResponse) {
					ret.append("L");
					ret.append(resultFromList.limitFromResponse);
					ret.append("\000");
				}
		}
			return ret.toString();
		} catch (Exception ex) {
			// Any failure, including a raw string with no F record, is rethrown as a plain
			// Exception with this fixed message.
			throw new Exception("Error creating upload measurement string, sigma");
		}
	}

	/**
	 * Writes one M element into a serializer that the caller has started and will finish. MPs
	 * holds only set parameters, Rs and Ls hold main entries before sub entries, and S holds the
	 * status as an int string. The parameter list must not be null here.
	 */
	public void ToXml(XmlSerializer serializer) throws IOException
	{
		serializer.startTag("", "M");
		serializer.attribute("", "Id", String.valueOf(getGuid()));

		StructureObjectWriter.AddXmlTag(serializer, "MID", String.valueOf(baseObjectId));
		StructureObjectWriter.AddXmlTag(serializer, "N", getBaseObject()._name);

		// The raw string is stored hex-encoded, and only when it is not empty.
		if ((getOldRawString() != null) && !getOldRawString().isEmpty()) {
			StructureObjectWriter.AddXmlTag(serializer, "RawIV",  HexUtil.encode(this.oldRawString));
		}
		
		// The instrument is resolved through getStructureInstrument, so a record linked only by
		// GUID writes IGuId when the active project has that instrument.
		if (getStructureInstrument() != null)
		{
			StructureObjectWriter.AddXmlTag(serializer, "IGuId", getStructureInstrument().GuId);

			// Guid should be in the list of used instruments as well, so lets check that
			if(!StructureObjectWriter._usedInstruments.containsKey(getStructureInstrument().getGuId()))
			{
				StructureObjectWriter._usedInstruments.put(getStructureInstrument().getGuId(), getStructureInstrument());
			}
		}

		serializer.startTag("", "MPs");

		for(StructureMeasurementParameter mp : getMeasurementParameters())
		{
			if(mp.isSet) {
				mp.ToXml(serializer);
			}
		}

		serializer.endTag("", "MPs");
		serializer.startTag("", "Rs");

		for (StructureMeasurementResult r : getMeasurementResults())
		{
			r.ToXml(serializer);
		}
		for (StructureMeasurementResult r : getSubMeasurementResults())
		{
			r.ToXml(serializer);
		}

		serializer.endTag("", "Rs");
	
		serializer.startTag("", "Ls");
		
		for (StructureMeasurementLimit l : getResultLimits())
		{
			l.ToXml(serializer);
		}
		for (StructureMeasurementLimit l : getSubResultLimits())
		{
			l.ToXml(serializer);
		}
		
		serializer.endTag("", "Ls");

		StructureObjectWriter.AddXmlTag(serializer, "S", status.toIntString());

		serializer.endTag("", "M");
	}

	/**
	 * Routes a limit by the base definition: its main limit list is checked first, then the sub
	 * list. An id in neither is logged and dropped. The target list is created on first use.
	 */
	public void addLimit(StructureMeasurementLimit limit)
	{
		if (getBaseObject().getResultLimits ().isInListById(limit.getBaseObjectId()))
		{
			if (measurementLimits == null)
			{
				measurementLimits = new StructureMeasurementLimits();
			}

			measurementLimits.add(limit);
		}
		else if (getBaseObject().getSubResultLimits().isInListById(limit.getBaseObjectId())) {
			if (subMeasurementLimits == null)
			{
				subMeasurementLimits = new StructureMeasurementLimits();
			}

			subMeasurementLimits.add(limit);
		}
		else
		{
			Log.e(TAG, String.format("Limit with ID %s not found anywhere!", limit.getBaseObjectId()));
		}
	}

	/**
	 * Applies the same routing to results: main results first, then sub results, with unknown ids
	 * only logged. fromQrString relies on this to sort decoded results.
	 */
	public void addResult(StructureMeasurementResult result)
	{
		if (getBaseObject().getMeasurementResults().isInListById(result.getBaseObjectId()))
		{
			if(measurementResults == null)
			{
				measurementResults = new StructureMeasurementResults();
			}

			measurementResults.add(result);
		}
		else if(getBaseObject().getMeasurementSubResults().isInListById(result.getBaseObjectId()))
		{
			if (measurementSubResults == null)
			{
				measurementSubResults = new StructureMeasurementResults();
			}

			measurementSubResults.add(result);
		}
		else
		{
			Log.e(TAG, String.format("Result for base measurement object (ID %s), result id %s not found in this measurement object!", getBaseObjectId(), result.getBaseObjectId()));
		}
	}

	public String getGuid()
	{
		return guid;
	}

	/**
	 * Returns the field as is, so this can be null before setObjectId or setMeasurementPRL has
	 * run.
	 */
	public StructureMeasurementParameters getMeasurementParameters()
	{
		return measurementParameters;
	}

	public StructureMeasurementResults getMeasurementResults()
	{
		if(measurementResults == null)
		{
			measurementResults = new StructureMeasurementResults();
		}

		return measurementResults;
	}

	public StructureMeasurementLimits getResultLimits()
	{
		if(measurementLimits == null)
		{
			measurementLimits = new StructureMeasurementLimits();
		}

		return measurementLimits;
	}

	public StatusEnum getStatus() { return status; }

	/**
	 * Returns null when no GUID is set. The cached object is reused while its GUID matches,
	 * ignoring case. Otherwise the instrument is looked up in the active project; with no active
	 * project the cache is returned unchanged.
	 */
	public StructureInstrument getStructureInstrument()
	{		
		if (structureInstrumentGuId == null) {
			return null;
		}
		
		if (structureInstrument == null || structureInstrument.getGuId().compareToIgnoreCase(structureInstrumentGuId) != 0) {
			BaseStructureProject project = InterLayerBase.getActiveProject();
			
			if (project != null) {				
				structureInstrument = project.getInstrument(structureInstrumentGuId);
			}			
		}		
		
		return structureInstrument;
	}

	public String getStructureInstrumentGuId() {
		return structureInstrumentGuId;
	}
	
	public StructureMeasurementResults getSubMeasurementResults()
	{
		if (measurementSubResults == null)
		{
			measurementSubResults = new StructureMeasurementResults();
		}

		return measurementSubResults;
	}

	public StructureMeasurementLimits getSubResultLimits()
	{
		if (subMeasurementLimits == null)
		{
			subMeasurementLimits = new StructureMeasurementLimits();
		}

		return subMeasurementLimits;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	/**
	 * Replaces all five collections with the given references at once. Nulls are accepted, and the
	 * getters recreate every collection except the parameters as empty.
	 */
	public void setMeasurementPRL(StructureMeasurementResults measurementResults,
			  StructureMeasurementParameters measurementParameters,
			  StructureMeasurementLimits measurementLimits,
			  StructureMeasurementResults measurementSubResults,
			  StructureMeasurementLimits subMeasurementLimits) {

		this.measurementResults = measurementResults;
		this.measurementParameters = measurementParameters;
		this.measurementLimits = measurementLimits;
		this.measurementSubResults = measurementSubResults;
		this.subMeasurementLimits = subMeasurementLimits;
	}

	/**
	 * The parameter list is rebuilt, dropping any values set, only when the id changes or no list
	 * exists yet; setting the same id again keeps the current values. The base definition must
	 * exist for the new id.
	 */
	public void setObjectId(int freshObjectId)	{
		boolean idChanged = freshObjectId != this.getBaseObjectId();
		this.setBaseObjectId(freshObjectId);

		// Rebuild the parameter list from the base measurement definition
		if((measurementParameters == null) || idChanged) {
			this.measurementParameters = new StructureMeasurementParameters();
			for (MeasurementParameter mp : getBaseObject().getMeasurementParameters())	{
				StructureMeasurementParameter storageMp = new StructureMeasurementParameter(mp.getId());

				this.measurementParameters.add(storageMp);
			}
		}
	}

	/**
	 * Works like setObjectId, except that a missing base definition leaves an empty parameter list
	 * instead of failing.
	 */
	public void setObjectIdAndParametrs(int freshObjectId){
		boolean idChanged = freshObjectId != this.getBaseObjectId();
		this.setBaseObjectId(freshObjectId);

		// Rebuild the parameter list from the base measurement definition, if there is one
		if((measurementParameters == null) || idChanged) {
			this.measurementParameters = new StructureMeasurementParameters();
			if(this.getBaseObject() != null)
			for (MeasurementParameter mp : getBaseObject().getMeasurementParameters())	{
					StructureMeasurementParameter storageMp = new StructureMeasurementParameter(mp.getId());
					this.measurementParameters.add(storageMp);
			}
		}
	}

	public void setStatus(StatusEnum status) { this.status = status; }

	/**
	 * The QR decoder uses this overload, since it reads the status as an int.
	 */
	public void setStatus(int status) { this.status = StatusEnumParser.statusEnumFromInt(status); }

	/**
	 * A null argument clears only the cached object and keeps the GUID, so getStructureInstrument
	 * loads the instrument again. A non-null instrument only updates structureInstrumentGuId; the
	 * object itself is not cached, and the getter resolves it from the active project.
	 */
	public void setStructureInstrument(StructureInstrument si)
	{
		if(si == null)
		{
			structureInstrument = null;
		}
		else
		{
			if(structureInstrument == null || structureInstrumentGuId == null || structureInstrumentGuId.compareToIgnoreCase(si.getGuId()) != 0)
			{
				this.structureInstrumentGuId = si.getGuId();
			}
		}
	}
	
	public void setStructureInstrumentGuId(String structureInstrumentGuId) {
		this.structureInstrumentGuId = structureInstrumentGuId;
	}

	/**
	 * Registers the linked instrument in the shared used-instruments map and returns true with an
	 * empty message. When no instrument resolves, a new default StructureInstrument is registered
	 * under its own GUID and linked to this record. The tuple then returns false with a message
	 * naming the base measurement's caption.
	 */
	public Tuple<Boolean, String> toInstrumentList() {
		boolean stat = true;
		String message = "";
		if (getStructureInstrument() != null) {
			if (!StructureObjectWriter._usedInstruments.containsKey(getStructureInstrument().getGuId())) {
				StructureObjectWriter._usedInstruments.put(getStructureInstrument().getGuId(), getStructureInstrument());
			}
		} else {
			Log.e(TAG, "Error exporting to json, instrument null [%s] " + this.getGuid());
 			StructureInstrument instr = new StructureInstrument();
			String instrumentGuid = instr.getGuId();
			StructureObjectWriter._usedInstruments.put(instrumentGuid, instr);
				setStructureInstrumentGuId(instrumentGuid);
			stat = false;
				message = "Instrument info missing on: " + getBaseObject().getCaption();
		}

		return new Tuple<>(stat, message);
	}

	/**
	 * Passes an empty version, so the V34 Earth bond form is never produced here. A failure is
	 * logged and gives an empty string.
	 */
	public String toQRCode(AutotestDefinitions autotestDefinitions)
	{
		StringBuilder sbReturnValue = new StringBuilder();

		try
		{
			sbReturnValue.append(String.format("%s", convertToQrObject(autotestDefinitions, "")));		
		}
		catch (Exception ex)
		{
			Log.e(TAG, String.format("Error creating QR code: %s", ex.getMessage()));
		}

		return sbReturnValue.toString();
	}

	/**
	 * Only the exact version V34 switches base id 68 to the colon-wrapped limit form.
	 */
	public String toQRCode(AutotestDefinitions autotestDefinitions, String version)
    {
        StringBuilder sbReturnValue = new StringBuilder();

        try
        {
            sbReturnValue.append(String.format("%s", convertToQrObject(autotestDefinitions, version)));
        }
        catch (Exception ex)
        {
            Log.e(TAG, String.format("Error creating QR code: %s", ex.getMessage()));
        }

        return sbReturnValue.toString();
    }

	/**
	 * Builds a standalone, indented string with the same M element layout as ToXml(XmlSerializer),
	 * including the used-instruments side effect. startDocument is not called, so the string holds
	 * only the M element.
	 */
	public String ToXml() throws IOException
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",true);

			
		serializer.startTag("", "M");
		serializer.attribute("", "Id", String.valueOf(this.getGuid()));

		StructureObjectWriter.AddXmlTag(serializer, "MID", String.valueOf(baseObjectId));
		StructureObjectWriter.AddXmlTag(serializer, "N", getBaseObject()._name);
		
		if ((getOldRawString() != null) && !getOldRawString().isEmpty()) {
			StructureObjectWriter.AddXmlTag(serializer, "RawIV", HexUtil.encode(oldRawString));
		}
		
		if (getStructureInstrument() != null)
		{
			StructureObjectWriter.AddXmlTag(serializer, "IGuId", getStructureInstrument().GuId);
			
			// Guid should be in the list of used instruments as well, so lets check that
			if(!StructureObjectWriter._usedInstruments.containsKey(getStructureInstrument().getGuId())) 
			{
				StructureObjectWriter._usedInstruments.put(getStructureInstrument().getGuId(), getStructureInstrument());
			}			
		}

        serializer.startTag("", "MPs");

        for(StructureMeasurementParameter mp : getMeasurementParameters())
            {
                if(mp.isSet) {
                    mp.ToXml(serializer);
                }
            }

        serializer.endTag("", "MPs");
        serializer.startTag("", "Rs");

        for (StructureMeasurementResult r : getMeasurementResults())
        {
            r.ToXml(serializer);
        }		
		for (StructureMeasurementResult r : getSubMeasurementResults())
		{
			r.ToXml(serializer);
		}
	
		serializer.endTag("", "Rs");
		serializer.startTag("", "Ls");
		
		for (StructureMeasurementLimit l : getResultLimits())
		{
			l.ToXml(serializer);
		}
		for (StructureMeasurementLimit l : getSubResultLimits())
		{
			l.ToXml(serializer);
		}
		
		serializer.endTag("", "Ls");
		
		StructureObjectWriter.AddXmlTag(serializer, "S", status.toIntString());

		serializer.endTag("", "M");

		// Flushing pushes any buffered output into the writer before it is read.
		serializer.flush();
		
		return writer.toString();
	}

	/**
	 * Shows only the guid; the name part is always empty.
	 */
	@Override
	public String toString()
    {
        return "StructureMeasurementObject{" +
                "Id='" + guid + '\'' +
                ", name='" + "" + '\'' +
				'}';
    }
}
