/*
 * Converts a legacy schedule record into a StructureObject and a list of translated measurements.
 * TranslateOldObject branches on the payload type. A ResultDescriptor payload fills a small set of
 * numbered structure parameters, then passes every item to translateMeasurement, which uses the
 * non-sigma item translator and stops at the first failure. A TestRecord payload fills a larger
 * parameter set and translates each item with the sigma translator, logging and skipping items
 * that fail. Both branches format times with the same dd.MM.yyyy HH:mm:ss pattern. Each
 * successfully translated item goes both into this instance's translated list and into the
 * structure object's measurements.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.TranslatorSupport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.measurement.MeasurementItem;
import app.measurement.ResultDescriptor;
import app.measurement.ScheduleRecord;

import sigma.SigmaCodec;
import sigma.TestRecord;

import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;

/**
 * Used to translate the old measurement object to the new TranslatedGeneralObject
 */

public class TranslatedGeneralObject {
    private static final String TAG = "aPAT>" + TranslatedGeneralObject.class.getSimpleName();
    /**
     * When true, the day and month counts computed during translation are written to the debug
     * log; nothing in this class sets it.
     */
    private static boolean debug = false;

    /**
     * Only returned by get_oldMeasurementObject; the translation code reads the same record
     * through its method argument.
     */
    private ScheduleRecord _oldMeasurementObject;
    /**
     * Null until TranslateOldObject builds it, and still null for payloads that are neither
     * ResultDescriptor nor TestRecord, so callers of get_structureObject must handle null.
     */
    private StructureObject _structureObject;
    /**
     * Filled in the same order as the structure object's measurement list; getMeasurement never
     * adds to it.
     */
    private List<TranslatedMeasurementObject> _translatedObjectList;

    public StructureObject get_structureObject() {
        return _structureObject;
    }


    /**
     * Constructor from  the old measurement object
     *
     * @param oldObject ScheduleRecord;
     */
    public TranslatedGeneralObject(ScheduleRecord oldObject) {
        _oldMeasurementObject = oldObject;
        _translatedObjectList = new ArrayList<>();
    }

    /**
     * Translate from the old object
     *
     * @param oldObj ScheduleRecord Old object to translate
     * @return TranslatedGeneralObject
     * @throws Exception
     */

    public static <T> TranslatedGeneralObject TranslateOldObject(String guId, ScheduleRecord oldObj, StructureInstrument _currentInstrument) throws Exception {
        TranslatedGeneralObject ret;
        // A null record yields null rather than an empty translation.
        if (oldObj == null)
            return null;
        if (oldObj.payload instanceof ResultDescriptor) {
            ret = new TranslatedGeneralObject(oldObj);
            ResultDescriptor resultDescriptor = (ResultDescriptor) oldObj.payload;

            // The structure object must exist before any getStructureParameters call below and
            // before translateMeasurement, which appends to its measurement list.
            ret._structureObject = new StructureObject(resultDescriptor.getKey());
            ret.get_structureObject().setName(resultDescriptor.getDescription());
            ret.get_structureObject().setBaseObjectId(42);

            ret.get_structureObject().getStructureParameters().getById(194).setValue(new DataValue(resultDescriptor.getDescription()));
            ret.get_structureObject().getStructureParameters().getById(195).setValue(new DataValue(resultDescriptor.getTitle()));
            ret.get_structureObject().getStructureParameters().getById(212).setValue(new DataValue(resultDescriptor.getSummary()));

            // A caller-supplied guId takes precedence over the descriptor value for parameter 259.
            if (guId != null)
                ret.get_structureObject().getStructureParameters().getById(259).setValue(new DataValue(guId));
            else
                ret.get_structureObject().getStructureParameters().getById(259).setValue(new DataValue(resultDescriptor.getValue()));


            // Begin, End time
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
            // startTime is dereferenced without a check, so a record without a start time fails
            // here with a NullPointerException; a missing endTime only leaves parameter 257 unset.
            ret.get_structureObject().getStructureParameters().getById(261).setValue(new DataValue(oldObj.startTime.toString(fmt)));
            if (oldObj.endTime != null)
                ret.get_structureObject().getStructureParameters().getById(257).setValue(new DataValue(oldObj.endTime.toString(fmt)));
            float days = 0;
            if (oldObj.endTime != null) {
                // Counts both ends inclusively: start and end on the same calendar day gives 1,
                // and the 1st to the 30th at the same time of day gives 30.
                days = (float) Days.daysBetween(oldObj.startTime, oldObj.endTime).getDays() + 1;
            }

            // Adds half a day, divides by 30 and truncates. So 30 days gives 1, 59 days gives 1
            // (59.5 / 30 is about 1.98), and 60 days gives 2. Without an end time, days stays 0
            // and months is 0.
            int months = (int) ((days + 0.5) / 30.0);

            if (debug)
                Log.d("APAT", "days " + days + "months " + months);

            // Stored as a plain decimal string such as 1.
            ret.get_structureObject().getStructureParameters().getById(215).setValue(new DataValue(String.format("%s", months)));

            ret.get_structureObject().getStructureParameters().getById(255).setValue(new DataValue(resultDescriptor.getType()));
            ret.get_structureObject().setOldRawString(resultDescriptor.note);

            // Any item failure here propagates out of TranslateOldObject as an Exception, unlike
            // the TestRecord branch, which skips failing items.
            translateMeasurement(oldObj, ret, fmt);

        } else if (oldObj.payload instanceof TestRecord) {
            ret = new TranslatedGeneralObject(oldObj);

            TestRecord testRecord = (TestRecord) oldObj.payload;

            ret._structureObject = new StructureObject(testRecord.getLabel());

            ret.get_structureObject().setName(testRecord.getRawValue());
            ret.get_structureObject().setBaseObjectId(54);

            //Get result and put it
            String ests = testRecord.getResult().toString();
            ret.get_structureObject().getStructureParameters().getById(332).setValue(new DataValue(ests));

            ret.get_structureObject().getStructureParameters().getById(194).setValue(new DataValue(testRecord.getRawValue()));
            ret.get_structureObject().getStructureParameters().getById(195).setValue(new DataValue(testRecord.getLowerLimit()));
            // The branch after this step dereferences _currentInstrument and its software version,
            // so both must be non-null for TestRecord payloads; the ResultDescriptor branch never
            // touches the instrument.
            ret.get_structureObject().getStructureParameters().getById(308).setValue(new DataValue(testRecord.getDescription()));
            
            
            // Parameter 331 takes the description, or the tag on "-NZ1" software versions
            if (!_currentInstrument.getSwVersion().endsWith("-NZ1"))
                ret.get_structureObject().getStructureParameters().getById(331).setValue(new DataValue(testRecord.getDescription()));
            else {
                ret.get_structureObject().getStructureParameters().getById(331).setValue(new DataValue(testRecord.getTag()));
            }

            ret.get_structureObject().getStructureParameters().getById(212).setValue(new DataValue(testRecord.getLimit()));

            // As in the other branch, a caller-supplied guId wins over the record's own value for
            // parameter 259.
            if (guId != null)
                ret.get_structureObject().getStructureParameters().getById(259).setValue(new DataValue(guId));
            else
                ret.get_structureObject().getStructureParameters().getById(259).setValue(new DataValue(testRecord.getKind()));

            ret.get_structureObject().getStructureParameters().getById(217).setValue(new DataValue(testRecord.getVersion()));
            ret.get_structureObject().getStructureParameters().getById(197).setValue(new DataValue(testRecord.getCategory()));
            ret.get_structureObject().getStructureParameters().getById(198).setValue(new DataValue(testRecord.getOwner()));

            ret.get_structureObject().getStructureParameters().getById(311).setValue(new DataValue(testRecord.getNote()));
            ret.get_structureObject().getStructureParameters().getById(231).setValue(new DataValue(testRecord.getTimestamp()));

            ret.get_structureObject().getStructureParameters().getById(318).setValue(new DataValue(testRecord.getLocation()));
            ret.get_structureObject().getStructureParameters().getById(323).setValue(new DataValue(testRecord.getTargetName()));
            ret.get_structureObject().getStructureParameters().getById(320).setValue(new DataValue(testRecord.getSerial()));

            ret.get_structureObject().getStructureParameters().getById(321).setValue(new DataValue(testRecord.getComment()));
            ret.get_structureObject().getStructureParameters().getById(322).setValue(new DataValue(testRecord.getAlias()));
            ret.get_structureObject().getStructureParameters().getById(324).setValue(new DataValue(testRecord.getSource()));

            ret.get_structureObject().getStructureParameters().getById(255).setValue(new DataValue(testRecord.getUid()));

            // Begin, End time
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
            ret.get_structureObject().getStructureParameters().getById(261).setValue(new DataValue(oldObj.startTime.toString(fmt)));
            if (oldObj.endTime != null)
                ret.get_structureObject().getStructureParameters().getById(257).setValue(new DataValue(oldObj.endTime.toString(fmt)));

            // Same inclusive day count and truncating month conversion as the ResultDescriptor
            // branch.
            float days = 0;
            if (oldObj.endTime != null)
                days = (float) Days.daysBetween(oldObj.startTime, oldObj.endTime).getDays() + 1;
            int months = (int) ((days + 0.5) / 30.0);

            if (debug)
                Log.d("APAT", "days " + days + "months " + months);

            ret.get_structureObject().getStructureParameters().getById(215).setValue(new DataValue(String.format("%s", months)));

            // Items go through the sigma translator. An exception for one item is logged and the
            // loop moves on, so the structure object can end up with fewer measurements than the
            // record has items.
            for (MeasurementItem item : oldObj.items) {
                try {
                    TranslatedMeasurementObject mes = TranslatedMeasurementObject.TranslateOldObject(item, oldObj.startTime.toString(fmt), true);
                    ret._translatedObjectList.add(mes);
                    // register translated object to the device objects list
                    StructureMeasurementObject newObj = mes.getTranslatedObject();
                    // Runs for each item, so one failing measurement under a PASS result is enough
                    // to overwrite parameter 332, and later passing items never restore it.
                    modifyStatusIfMeasStatusDoesntMatch(ret, ests, newObj);
                    newObj.setOldRawString(item.getName());

                    ret.get_structureObject().getStructureMeasurements().add(newObj);
                } catch (Exception e) {
                    Log.d(TAG, String.format("Appliance:%s\nError translate old measurement: (%s)", testRecord.getRawValue(), item.toString()));
                    Log.e(TAG, e.getMessage());
                }
            }

        } else {
            // Unknown payload types produce a wrapper whose structure object is null.
            ret = new TranslatedGeneralObject(oldObj);
        }

        return ret;
    }


    /**
     * Translates only the first item with the non-sigma translator and returns it without
     * registering it in any list. An empty item list returns null. A failure on that first item is
     * rethrown as an Exception carrying the item text and the original message.
     */
    public static <T> StructureMeasurementObject getMeasurement(ScheduleRecord oldObj, DateTimeFormatter fmt) throws Exception {
        for (MeasurementItem item : oldObj.items) {
            try {
                TranslatedMeasurementObject mes = TranslatedMeasurementObject.TranslateOldObject(item, oldObj.startTime.toString(fmt), false);
                StructureMeasurementObject newObj = mes.getTranslatedObject();
                newObj.setOldRawString(item.getName());

                return newObj;
            } catch (Exception e) {
                String err = String.format("Can not translate measurement: (%s)\n exception:%s", item.toString(), e.getMessage());
                Log.e(TAG, err);
                throw new Exception(err);
            }
        }
        return null;

    }

    /**
     * Writes 2 into parameter 332 only when the measurement status is Fail while the record result
     * text equals PASS's toString; every other combination leaves the value copied from the
     * record.
     */
    private static void modifyStatusIfMeasStatusDoesntMatch(TranslatedGeneralObject ret, String ests, StructureMeasurementObject newObj) {
        if (newObj.getStatus() == StatusEnum.Fail && ests.equals(SigmaCodec.TestResult.PASS.toString())) {
            ret.get_structureObject().getStructureParameters().getById(332).setValue(new DataValue("2"));
        }
    }

    /**
     * Translates all measurements of the old object and adds them to the structure object.
     */
    public static <T> void translateMeasurement(ScheduleRecord oldObj, TranslatedGeneralObject ret, DateTimeFormatter fmt) throws Exception {

        // Stops at the first item that throws. Measurements translated before the failure stay in
        // both lists, and later items are never attempted.
        for (MeasurementItem item : oldObj.items) {
            try {
                TranslatedMeasurementObject mes = TranslatedMeasurementObject.TranslateOldObject(item, oldObj.startTime.toString(fmt), false);
                ret._translatedObjectList.add(mes);
                // register translated object to the device objects list
                StructureMeasurementObject newObj = mes.getTranslatedObject();
                newObj.setOldRawString(item.getName());

                ret.get_structureObject().getStructureMeasurements().add(newObj);
            } catch (Exception e) {
                String err = String.format("Can not translate measurement: (%s)\n exception:%s", item.toString(), e.getMessage());
                Log.e(TAG, err);
                throw new Exception(err);
            }
        }
    }


    public ScheduleRecord get_oldMeasurementObject() {
        return _oldMeasurementObject;
    }

    /**
     * Returns the live list rather than a copy, so changes by callers are seen by this object.
     */
    public List<TranslatedMeasurementObject> get_translatedObjectList() {
        return _translatedObjectList;
    }
}
