/*
 * Wraps either a result structure object or a single measurement so a tree can show a name, icon,
 * status, display value and retest information for it. The constructor picks one of two paths: for
 * a structure object it looks up an icon and caches the retest data, and for a measurement it
 * copies the status, guid and first raw value. The static factories build or reuse a
 * StructureObject and then call that constructor. Most date logic reads "dd.MM.yyyy HH:mm:ss"
 * strings from numbered structure parameters, and loadRetestDateRaw must run before retestDateRaw
 * is read, which getRetestDate, getRetestDateDisplay and getValueDate each do themselves.
 */
package app.result;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.appliance.RegionHelper;

import logging.AppLogger;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.util2.IdGenerator;

import app.util.LogTag;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureParameterBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.TranslateTranslatorStatus;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.IStructureObjectHelper;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObjects;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementParameter;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

import app.tree.BaseObjectType;

/**
 * Helper that wraps a result structure object or a measurement for display in the structure tree.
 */
public class StructureResultHelper implements IStructureObjectHelper {
    /**
     * Prefixes the shared tag from LogTag with this class's simple name; several methods here
     * still log under the bare LogTag.getLogTag() instead.
     */
    public static final String logTag = LogTag.getLogTag() + StructureResultHelper.class.getSimpleName();
    // guid for structure or structuer object
    public String guid;
    /**
     * Declared final with false, so it holds false for every instance.
     */
    public final boolean locked = false;
    // pointer to structure object which is shown.
    public StructureObject structureObject;
    // used to display an icon
    public int iconResId;
    /**
     * Raw text of the measurement's first value, filled by the constructor only in the measurement
     * branch; getDisplayValue turns a null here into "" before splitting it.
     */
    public String value = null;
    /**
     * Stays null unless the constructor's fromMeasurement flag is true, and hasMeasurement() tests
     * exactly this field, so setName, setComment and getComment act on the structure object only
     * while it is null.
     */
    public StructureMeasurementObject measurement;
    // if true then we show an measurement and not a structure object.
    public boolean fromMeasurement = false;
    /**
     * Cache written by loadRetestDateRaw; it is "" rather than null when no date parameter
     * applies.
     */
    public String retestDateRaw = "";
    /**
     * Computed once, in the constructor, for base objects 42, 54 and 35 only, so it stays 0 for
     * other objects and does not follow later changes to the date parameters.
     */
    public int retestDays;
    /**
     * Starts as NotSet and is replaced only through setStatus, which accepts five values.
     */
    public StatusEnum status = StatusEnum.NotSet;

    /**
     * The measurement is stored only when fromMeasurement is true; otherwise it is ignored even if
     * non-null.
     */
    public StructureResultHelper(StructureObject structureObject, StructureMeasurementObject measurement, boolean fromMeasurement) {
        if (fromMeasurement){
            this.fromMeasurement = true;
            this.measurement = measurement;
        }
        // A null structure object still gets a guid from IdGenerator.randomId(24), so getGuid and
        // toString have something to return for an empty helper.
        if (structureObject == null) {
            guid = IdGenerator.randomId(24);
        } else {
            guid = structureObject.getGuId();
        }
        this.structureObject = structureObject;
        //prepare all display values, icons and statuses.

        if(!fromMeasurement) {
            // Without a structure object there is nothing to take an icon or dates from, so the
            // icon stays 0.
            if (structureObject == null) {
                return;
            }
            // A result of 0 means no BaseObjectType matched this base object id, or the matching
            // type's icon id is 0; either case falls back to the Empty type's icon.
            int resIconId = 0;
            for (BaseObjectType type : BaseObjectType.values()) {
                if (type.getId() == structureObject.getBaseObjectId()) {
                    resIconId = type.getIconResId();
                    break;
                }
            }
            if (resIconId == 0) {
                setIconResId(BaseObjectType.Empty.getIconResId());
            } else {
                setIconResId(resIconId);
            }
            //get Retest date
            if (structureObject.getBaseObjectId() == 42 || structureObject.getBaseObjectId() == 54 || structureObject.getBaseObjectId() == 35) {
                // Fills retestDateRaw first, since getRetestDays goes through getRetestDate, which
                // reloads and parses it.
                loadRetestDateRaw();
                retestDays = getRetestDays();
            }
        }
        else {
            // Measurement path: the status is copied, the guid set above from the structure object
            // is replaced by the measurement's own guid, and a fixed result icon is used instead
            // of a type lookup.
            StatusEnum measurementStatus = measurement.getStatus();
            //calculate string value of measurment
            StructureMeasurementParameter valueParamter = (StructureMeasurementParameter) measurement.getMeasurementParameters().getById(1);
            // An empty value list leaves value null; only the first DataValue of parameter 1 is
            // used.
            if(valueParamter.getValues().size()>0){
                value = new String(((DataValue) valueParamter.getValues().get(0)).getRawValue());
            }
            setStatus(measurementStatus);
            setGuid(measurement.getGuid());
            setIconResId(R.drawable.element_result_small);
        }
    }


    /**
     * Creates a new StructureResultHelper with set BaseObject Id and BaseObject name.
     * The  GuId of the Structure Object is automatically assigned .
     *
     * @param baseObject base object
     * @return new StructureResultHelper
     */
    public static StructureResultHelper fromBaseObject(BaseObject baseObject) {
        // create Result BaseObject
        StructureObject structureObject = new StructureObject(IdGenerator.randomId(24));
        // The new object takes its id and caption from the base object; its guid comes from a
        // fresh IdGenerator.randomId(24).
        structureObject.setBaseObjectId(baseObject.getId());
        structureObject.setName(baseObject.getCaption());
        //add current time to new result
        if(structureObject.getBaseObjectId() == 42 || structureObject.getBaseObjectId() == 54)
        {
            // date now in test
            DateTime now = new DateTime();
            // formatting of date
            DateTimeFormatter dtf = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
            // get parameter for test date -------------
            StructureParameterBase p = structureObject.getStructureParameters().getById(261);
            // set timeNow to parameter
            DataValue dv = new DataValue();
            // Uses the same "dd.MM.yyyy HH:mm:ss" pattern that getTestDate parses, so a new result
            // of type 42 or 54 reads back the moment it was created. Parameter 261 must already
            // exist on the new object, since setValue is called on it directly.
            dv.setRawValue(now.toString(dtf));
            p.setValue(dv);

        }

        // Passes null and false, so the helper takes the structure-object path and gets its icon
        // and retest data there.
        return new StructureResultHelper(structureObject, null, false);
    }

    /**
     * With keepMeasurements false, the measurement collection returned by
     * getStructureMeasurements() is cleared after the helper is built, acting on the structure
     * object that was passed in.
     */
    public static StructureResultHelper fromStructureObject(StructureObject structureObject, boolean keepMeasurements) {
        StructureResultHelper structureResultHelper = new StructureResultHelper(structureObject,null,false);
        if (keepMeasurements){
            return structureResultHelper;
        }
        else{
            structureResultHelper.getStructureMeasurements().clear();
            return structureResultHelper ;
        }

    }

    /**
     * @param name Name of result object
     */
    public void setName(String name) {
        // A helper that wraps a measurement is left unchanged.
        if(hasMeasurement())
            return;
        // For these base objects the name is also written to a type-specific parameter (194 here,
        // 239 for 36, 237 for 37) before the object name is set; any other id only gets setName.
        if (structureObject.getBaseObjectId() == 54 || structureObject.getBaseObjectId() == 42 || structureObject.getBaseObjectId() == 35) {
            DataValue dv = new DataValue();
            dv.setRawValue(name);
            structureObject.getStructureParameters().getById(194).setValue(dv);
            structureObject.setName(name);
        } else if (structureObject.getBaseObjectId() == 36) {
            DataValue dv = new DataValue();
            dv.setRawValue(name);
            structureObject.getStructureParameters().getById(239).setValue(dv);
            structureObject.setName(name);
        } else if (structureObject.getBaseObjectId() == 37) {
            DataValue dv = new DataValue();
            dv.setRawValue(name);
            structureObject.getStructureParameters().getById(237).setValue(dv);
            structureObject.setName(name);
        } else {
            structureObject.setName(name);
        }
    }

    /**
     * Returns null when parameter 261 has no value, because "" then fails to parse and goes
     * through the catch block.
     */
    public DateTime getTestDate() {

        // get timestring from parameter and convert to DateTime.
        // source of string is device current time and formating
        // formating of date
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");

        String testDatestr = "";
        if (getStructureObject().getStructureParameters().getById(261).getValues().size() > 0)
             testDatestr = ((DataValue) getStructureObject().getStructureParameters().getById(261).getValues().get(0)).getRawValue();

        DateTime testDate;
        // A string written by fromBaseObject parses back exactly; any other layout raises
        // IllegalArgumentException, which is logged to both logs and turned into null.
        try {
            testDate = dtf.parseDateTime(testDatestr);
            return testDate;
        }
        catch (IllegalArgumentException ae){
            Log.e(LogTag.getLogTag(),"Error parsing test date: " + ae.getMessage() );
            AppLogger.getInstance().log("Wrong date parsing, trying to parse:" + testDatestr + "Exception>" + ae.getMessage());
            return null;
        }

    }

    /**
     * Empties the parameter that loadRetestDateRaw reads for the same base object (216 for 35, 257
     * for 42 and 54), so afterwards getRetestDate returns null and getRetestDays returns
     * Integer.MAX_VALUE. Other ids are left alone.
     */
    public void clearRawResult(){
        if(getBaseObjectId() == 35 )
            if(getStructureObject().getStructureParameters().getById(216).getValues().size() > 0)
                ((DataValue) getStructureObject().getStructureParameters().getById(216).getValues().get(0)).setRawValue("");
        if(getBaseObjectId() == 42 || getBaseObjectId() == 54)
            if(getStructureObject().getStructureParameters().getById(257).getValues().size() > 0) {
                ((DataValue) getStructureObject().getStructureParameters().getById(257).getValues().get(0)).setRawValue("");
                // For 42 and 54 the first value is emptied in place and then the parameter is
                // given a new empty DataValue as well.
                getStructureObject().getStructureParameters().getById(257).setValue(new DataValue(""));
            }

    }

    /**
     * Empties the first value of parameter 261 for base objects 35, 42 and 54, so getTestDate then
     * returns null; an empty value list or any other id leaves it untouched.
     */
    public void clearTestDate(){
        if(getBaseObjectId() == 35 )
            if(getStructureObject().getStructureParameters().getById(261).getValues().size() > 0)
                ((DataValue) getStructureObject().getStructureParameters().getById(261).getValues().get(0)).setRawValue("");
        if(getBaseObjectId() == 42 || getBaseObjectId() == 54)
            if(getStructureObject().getStructureParameters().getById(261).getValues().size() > 0)
                ((DataValue) getStructureObject().getStructureParameters().getById(261).getValues().get(0)).setRawValue("");
    }

    /**
     * @return Number of days until retest date, Integer.MAX_VALUE if there is no retest date.
     */
    public int getRetestDays() {
        // Both dates are cut to the start of their day, so the count is in whole calendar days:
        // today at 23:00 against a retest date two days later at 01:00 gives 2, and a date already
        // passed gives a negative number.
        DateTime now = DateTime.now();
        DateTime retestDate = getRetestDate();
        int days;
        try {
            if (retestDate != null) {
                days = Days.daysBetween(now.withTimeAtStartOfDay(), retestDate.withTimeAtStartOfDay()).getDays();
            } else {
                days = Integer.MAX_VALUE;
            }
        } catch (java.lang.ArithmeticException e) {
            e.printStackTrace();
            Log.e(logTag, "Error calculating retest date");
            AppLogger.getInstance().logException(e);
            days = 0;
        }

        return days;
    }

    /**
     * Compares the current date to the internal retest date.
     * 1  is returned if the current date is on or after the retest date.
     * 0  is returned if current date is between (retestDate - noticeDays) (including) and retestDate
     * -1 is returned if current date is before (retestDate - noticeDays)
     *
     * @param noticeDays Days before retest
     * @return comparison result, Integer.MIN_VALUE if there is no retest date
     */
    public int compareRetestDate(int noticeDays) {
        int ret;
        // Example with noticeDays 7 and a retest date on day 20: days 20 and later give 1, day 12
        // and earlier give -1, and days 13 to 19 give 0. Day 13 equals startWarningDate, which
        // matches neither isBefore nor isAfter, and falls through to the isBefore(retestDate)
        // branch.
        DateTime currentDate = DateTime.now().withTimeAtStartOfDay();

        // getRetestDate reloads and parses the raw string on each of these two calls; an
        // unparseable string yields the current moment and so gives 1.
        if(getRetestDate() != null) {
            DateTime retestDate = getRetestDate().withTimeAtStartOfDay();
            DateTime startWarningDate = retestDate.withTimeAtStartOfDay().minusDays(noticeDays);

            if (currentDate.isAfter(retestDate) || currentDate.isEqual(retestDate)) {
                ret = 1;
            } else if (currentDate.isBefore(startWarningDate)) {
                ret = -1;
            } else if (currentDate.isAfter(startWarningDate)) {
                ret = 0;
            } else if (currentDate.isBefore(retestDate)) {
                ret = 0;
            } else {
                ret = 0;
            }
        }
        else {
            ret = Integer.MIN_VALUE;
        }
        return ret;
    }

    public StatusEnum resolveStatus()
    {
        // Only base object 54 can take its status from parameter 332; all other objects, and 54
        // without that parameter, use the structure object's overall status.
        if(getStructureObject().getBaseObjectId() == 54) {
            if (getStructureObject().getStructureParameters().getById(332) != null) {
                // parse an sigma status and translate to StatusEnum
                int statusInt = 0;

                try {
                    // if the parameter is not set, use the overall status
                    if (getStructureObject().getStructureParameters().getById(332).isSet()) {
                        // Reads the first value as an integer. If it is not numeric, the error is
                        // logged, statusInt stays 0, and 0 is passed to the translator.
                        statusInt = Integer.parseInt(((DataValue) getStructureObject().getStructureParameters().getById(332).getValues().get(0)).getRawValue());
                    } else {
                        return getStructureObject().getOverAllStatus();
                    }
                } catch (NumberFormatException nfe) {
                    Log.e(logTag, "Error geting status for sigma");
                }

                return TranslateTranslatorStatus.TranslateSigmaStatusMeasurementsToStatusEnum(statusInt);
            } else {
                return getStructureObject().getOverAllStatus();
            }
        }
        else{
            return getStructureObject().getOverAllStatus();

        }
    }

    @Override
    public StructureObject getStructureObject() {
        return structureObject;
    }

    public void setStructureObject(StructureObject structureObject) {
        this.structureObject = structureObject;
    }

    /**
     * Always reads the structure object's guid, which can differ from getGuid(): that returns the
     * measurement's guid or a random id.
     */
    @Override
    public String getTreeGuid()
    {
        return getStructureObject().getGuId();
    }

    /**
     * Needs a non-null structure object, as does hasFileAttachments, which is built on it.
     */
    public List getFileAttachments()
    {
        return structureObject.getFileAttachments();
    }

    public int getBaseObjectId() {
        return getStructureObject().getBaseObjectId();
    }

    /**
     * A measurement has no comment of its own, so "" is returned instead of reading the structure
     * object.
     */
    public String getComment() {
        if(hasMeasurement())
            return "";

        return structureObject.getComment();
    }

    public void setComment(String comment) {
        if(hasMeasurement())
            return;

        this.structureObject.setComment(comment);
    }

    public String getGuid() {
        return guid;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Base object 54 shows the whole value. Others keep the text before the first space, so "1.5
     * A" shows "1.5" and a "dd.MM.yyyy HH:mm:ss" value shows only its date part.
     */
    public String getDisplayValue(){
        if ( value == null ) value = "";
        String toDisplay;
        // for sigma results keep the whole value
        if(getStructureObject().getBaseObjectId() == 54){
            toDisplay = value;
        }
        else {
            String[] parts = value.split(" ");
            toDisplay = parts[0];
        }
        //get region specific date.

        //load current region
        final SharedPreferences regionPrefs = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext());
        // The region code is read from default SharedPreferences under "region", falling back to
        // RegionHelper.defaultRegion; getRetestDateDisplay gets it from
        // PatApplication.getRegionSettings() instead.
        String currentRegion = regionPrefs.getString("region", RegionHelper.defaultRegion);
        RegionHelper.RegionCode currentRegionCode = new RegionHelper.RegionCode(currentRegion);
        // For these two region codes the text is replaced by the value parsed as a date and
        // printed as "MMM.dd,yyyy" in English. An empty value shows "", and a value that does not
        // parse shows the current day, because getValueDate returns the current moment in that
        // case.
        if((currentRegionCode.category == 256 && currentRegionCode.variant ==1) || (currentRegionCode.category == 512 && currentRegionCode.variant ==0)) {
            DateTimeFormatter dtf = DateTimeFormat.forPattern("MMM.dd,yyyy").withLocale(Locale.ENGLISH);
            DateTime date = getValueDate();
            if (date != null)
                toDisplay = date.toString(dtf);
            else
                toDisplay = "";
        }

        return toDisplay;
    }

    public StructureMeasurementObjects getStructureMeasurements() {
        return structureObject.getStructureMeasurements();
    }

    /**
     * Returns null when no date parameter applies or it is empty. When parsing fails, it returns
     * the current moment instead of null, so retest counts and comparisons treat that as due
     * today.
     */
    public DateTime getRetestDate(){
        loadRetestDateRaw();
        String retestDateRaw = this.retestDateRaw;

        if(retestDateRaw.length() == 0){
             return  null;
        }
        // formating of date
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
        DateTime retestDate;
        try {
            retestDate = dtf.parseDateTime(retestDateRaw);
            return retestDate;
        }
        catch (IllegalArgumentException ae){
            Log.e(LogTag.getLogTag(),"Error parsing retest date: " + ae.getMessage() );
            return  new DateTime();
        }

    }

    /**
     * Takes the date part before the first space of the raw string. For the same two region codes
     * as getDisplayValue it re-parses the date and prints it as "MMM.dd,yyyy" in English.
     */
    public String getRetestDateDisplay(){
        String toDisplay;

        loadRetestDateRaw();

        //load current region
        RegionHelper.RegionCode currentRegionCode = PatApplication.getRegionSettings();
        String[] retestDetailDate = retestDateRaw.split(" ");
        toDisplay = retestDetailDate[0];

        if((currentRegionCode.category == 256 && currentRegionCode.variant ==1) || (currentRegionCode.category == 512 && currentRegionCode.variant ==0)){
            DateTimeFormatter dtf = DateTimeFormat.forPattern("MMM.dd,yyyy").withLocale(Locale.ENGLISH);
            DateTime date = getRetestDate();
            if(date!= null)
                toDisplay = date.toString(dtf);
            else
                toDisplay = "";
        }
        return toDisplay;
    }

    public StatusEnum getStatus() {
        return status;
    }

    /**
     * Only Ok, Fail, Cancel, No_Result and PassConditional are copied; any other value leaves the
     * current status unchanged, so it can stay NotSet.
     */
    public void setStatus(StatusEnum status) {
        switch (status){
            case Ok:
                this.status = StatusEnum.Ok;
                break;
            case Fail:
                this.status = StatusEnum.Fail;
                break;
            case Cancel:
                this.status = StatusEnum.Cancel;
                break;
            case No_Result:
                this.status = StatusEnum.No_Result;
                break;
            case PassConditional:
                this.status = StatusEnum.PassConditional;
                break;
        }
    }

    /**
     * Parses value rather than the retest string: "" gives null and an unparseable value gives the
     * current moment. value must not be null here, which getDisplayValue ensures before calling.
     */
    public final DateTime getValueDate(){
        loadRetestDateRaw();
        String dateString = value;

        if(dateString.length() == 0){
            return  null;
        }
        // formating of date
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
        DateTime retestDate;
        try {
            retestDate = dtf.parseDateTime(dateString);
            return retestDate;
        }
        catch (IllegalArgumentException ae){
            Log.e(LogTag.getLogTag(),"Error parsing retest date: " + ae.getMessage() );
            AppLogger.getInstance().log("Wrong date parsing, trying to parse:" + dateString + "Exception>" + ae.getMessage());
            return  new DateTime();
        }
    }

    /**
     *
     * @return Name of StructureObject or MeasurmentObject if fromMeasurement
     */
    public String getName() {
        // A wrapped measurement reports its base object's caption; a helper with no structure
        // object reports null, so toString then prints "guid/null".
        if(hasMeasurement()){
            return measurement.getBaseObject().getCaption();
        }
        else if(structureObject == null)
        {
            return null;
        }
        else
        {
            return structureObject.getName();
        }
    }

    public boolean hasMeasurement(){
        return measurement != null;
    }

    @Override
    public String toString() {
        return getGuid() + "/" + getName();
    }

    public boolean hasFileAttachments() {
        return getFileAttachments().size() != 0;

    }


    /**
     * Pull out raw date from result structure and save it to local variable for further treatment (formatting on display)
     */
    public String loadRetestDateRaw() {
        String resultRetestDate = null;
        int rawResultPdfParameterId = 216;
        int rawResultXlsParameterId = 257;
        // take string for result pdf  key
        if (getStructureObject().getBaseObjectId() == 35) {
            StructureParameterBase structureParameter = getStructureObject().getStructureParameters().getById(rawResultPdfParameterId);
            // An existing parameter with no values counts as "no date", so getRetestDate returns
            // null instead of trying to parse.
            if (structureParameter.getValues().size() > 0) {
                DataValue dv = (DataValue) structureParameter.getValues().get(0);
                resultRetestDate = dv.getRawValue();
            } else {
                resultRetestDate = "";
            }
        }
        // take string for res xls key
        if (getStructureObject().getBaseObjectId() == 42) {
            StructureParameterBase sp = getStructureObject().getStructureParameters().getById(rawResultXlsParameterId);
            if(sp.getValues().size() > 0) {
                DataValue dv = (DataValue) sp.getValues().get(0);
                resultRetestDate = dv.getRawValue();
            } else {
                resultRetestDate = "";
            }
        }
        // take string for sigma result key
        if (getStructureObject().getBaseObjectId() == 54) {
            if(getStructureObject().getStructureParameters().getById(rawResultXlsParameterId).getValues().size() > 0) {
                resultRetestDate = ((DataValue) getStructureObject().getStructureParameters().getById(rawResultXlsParameterId).getValues().get(0)).getRawValue();
            } else {
                resultRetestDate = "";
            }
        }
        // Normalises null to "" because getRetestDate and getRetestDateDisplay call length() and
        // split() on this field.
        this.retestDateRaw = resultRetestDate == null ? "" : resultRetestDate;
        return resultRetestDate;
    }

    /**
     * Gives an empty helper with a random guid, no structure object, icon 0 and status NotSet.
     * Methods that dereference the structure object cannot be used on it until setStructureObject
     * is called.
     */
    public StructureResultHelper() {
        this(null, null, false);
    }
}
