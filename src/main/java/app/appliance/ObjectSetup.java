/*
 * Fills a newly created appliance result from form input, copies bundled databases into storage
 * and reads back a few derived values. fillObjectFields always sets the result's name, but it
 * writes the remaining fields into numbered structure parameters only when the base object id is
 * 42 or 54. Most of those fields are written twice, as a generic value and as a DataValue raw
 * string. copyDatabases and copyLanguageDatabase copy from assets and report each failure with a
 * toast without stopping.
 */
package app.appliance;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.File;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.measurements.RegionSparseArrays;
import app.result.StructureResultHelper;

import storage.StorageUtils;

import autotest.AutotestEntries;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameter;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.IOModule.FileHelpers;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.IOModule.LanguageDataBaseCopier;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.IOModule.dataBaseCopier;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureBaseCommon;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureParameterBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;
import si.melnerix.apat.PatApplication;

public abstract class ObjectSetup {

  public static void fillObjectFields(BaseObject bo, StructureResultHelper wrappedResult, String name, String id, String descr,
                                      int testPeriod, String location, String partNo, AutotestEntries autotest,
                                      String position, String labelNumber, SharedPreferences preferences) {
    // The name is set for every object id; the branch below handles everything else.
    wrappedResult.setName(name);

    if (bo.getId() == 42 || bo.getId() == 54) {
      //set retest period
      if (testPeriod > 0) {
        StructureParameterBase nextTestParameter = wrappedResult.getStructureObject().getStructureParameters().getById(215);//next test parameter
        nextTestParameter.setGenericValue(testPeriod);
        DataValue genericValue = new DataValue();
        genericValue.setRawValue(String.valueOf(testPeriod));
        nextTestParameter.setValue(genericValue);
      }

      // The date in parameter 257 is written even when testPeriod is zero or negative. For
      // example, testPeriod 12 stores the current time plus one year in dd.MM.yyyy HH:mm:ss form,
      // and 0 stores the current time.
      DateTimeFormatter formatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
      DateTime now = DateTime.now();
      if (now != null) {
        try {
          AbstractInstant newDate = now.plusMonths(testPeriod);
          DataValue genericValue = new DataValue();
          genericValue.setRawValue(newDate.toString(formatter));
          wrappedResult.getStructureObject().getStructureParameters().
                  getById(257).setValue(genericValue);
        } catch (NumberFormatException nfe) {

        }
      }

      //set test id
      if (id != null && !id.isEmpty()) {
        StructureParameter workpieceIdParameter = wrappedResult.getStructureObject().getStructureParameters().getById(195);//workpiece identifier parameter
        workpieceIdParameter.setGenericValue(id);
        DataValue genericValue = new DataValue();
        genericValue.setRawValue(id);
        workpieceIdParameter.setValue(genericValue);

        // The identifier is also added to the parameter's base object and then saved there with
        // saveManipulatedValues.
        workpieceIdParameter.getBaseObject().addVirtualValue(id, true);//this is used for locked value
        workpieceIdParameter.getBaseObject().saveManipulatedValues();
      }

      //set description
      if (descr != null && !descr.isEmpty()) {
        StructureParameter descParameter = wrappedResult.getStructureObject().getStructureParameters().getById(212);//description parameter

        // Limit the description length for object 42
        if (bo.getId() == 42) {
          // Only id 42 truncates, using the limit stored under key 212 of the object's region icon
          // set. For example, a limit of 20 cuts a 25-character description to its first 20
          // characters, and all writes below use the cut text.
          int maxLength = RegionSparseArrays.getIconSetForObject(wrappedResult.getStructureObject()).get(212);
          if (descr.length() > maxLength) {
            descr = descr.substring(0, maxLength);
          }
        }

        descParameter.setGenericValue(descr);
        DataValue genericValue = new DataValue();
        genericValue.setRawValue(String.valueOf(descr));
        descParameter.setValue(genericValue);

        descParameter.getBaseObject().addVirtualValue(descr, true);//this is used for locked value
        descParameter.getBaseObject().saveManipulatedValues();
      }

      //set serial number
      if (!partNo.isEmpty()) {
        StructureParameterBase serialNumberParamater = wrappedResult.getStructureObject().getStructureParameters().getById(255);
        serialNumberParamater.setGenericValue(partNo);
        DataValue genericValue = new DataValue();
        genericValue.setRawValue(partNo);
        serialNumberParamater.setValue(genericValue);
      }

      //set methods//////

      if (autotest != null) {
        // The autotest is copied with this result's GUID and its standard, then added to the
        // active project's custom entries. The structure is pointed at it through the same GUID.
        AutotestEntries ate = new AutotestEntries(autotest.id, autotest.name, autotest.definition, wrappedResult.getGuid());
        ate.standard = autotest.standard;
        InterLayerBase.getActiveProject().customAutotestEntries.add(ate);
        wrappedResult.getStructureObject().setStructureAutotest(wrappedResult.getGuid());
      }

      //set id
      if (name != null && name.length() > 0) {
        // The name gets no DataValue here. It is only stored as a locked virtual value on
        // parameter 194's base object and saved to preferences with a synchronous commit.
        StructureBaseCommon namecParamater = wrappedResult.getStructureObject().getStructureParameters().getById(194);
        ((DataBaseParameter) namecParamater.getBaseObject()).addVirtualValue(name, true);//this is used for locked value
        ((DataBaseParameter) namecParamater.getBaseObject()).saveManipulatedValues();
        //remember name
        preferences.edit().putString("last_added_appliance_id", name).commit();
      }
      //set location
      if (location != null && location.length() > 0) {
        // Location, position and label number all use the same two writes: a generic value, then a
        // DataValue holding the raw string.
        StructureParameterBase namecParamater = wrappedResult.getStructureObject().getStructureParameters().getById(259);
        namecParamater.setGenericValue(location);
        DataValue genericValue = new DataValue();
        genericValue.setRawValue(location);
        namecParamater.setValue(genericValue);
      }
      //set position
      if (position != null && position.length() > 0) {
        StructureParameterBase positionParameter = wrappedResult.getStructureObject().getStructureParameters().getById(308);
        positionParameter.setGenericValue(position);
        DataValue genericValue = new DataValue();
        genericValue.setRawValue(position);
        positionParameter.setValue(genericValue);
      }

      if (labelNumber != null && labelNumber.length() > 0) {
        StructureParameterBase namecParamater = wrappedResult.getStructureObject().getStructureParameters().getById(331);
        namecParamater.setGenericValue(labelNumber);
        DataValue genericValue = new DataValue();
        genericValue.setRawValue(labelNumber);
        namecParamater.setValue(genericValue);
      }
    }
  }

  /**
   * forceCopy copies the schema and translator databases over whatever exists; otherwise each one
   * is copied only when its file is missing. forceFromFileCopy makes the same choice for the
   * from-file database, independently. A failed copy only shows a toast, and the remaining copies
   * still run.
   */
  public static void copyDatabases(boolean forceCopy, boolean forceFromFileCopy) {
    if (forceCopy) {
      if (!dataBaseCopier.copyDataBaseFromAssets(FileHelpers.FileSelected.SchemaDataBase)) {
        Toast.makeText(PatApplication.getContext(), "Couldnt Copy SchemaDataBase", Toast.LENGTH_LONG).show();
      }
      if (!dataBaseCopier.copyDataBaseFromAssets(FileHelpers.FileSelected.TranslatorDataBase)) {
        Toast.makeText(PatApplication.getContext(), "Couldnt Copy TranslatorDataBase", Toast.LENGTH_LONG).show();
      }
    } else {
      File dbFile = new File(FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase).getAbsolutePath());
      File dbTranslatorFile = new File(FileHelpers.GetPath(FileHelpers.FileSelected.TranslatorDataBase).getAbsolutePath());

      if (!StorageUtils.exists(dbFile)) {
        if (!dataBaseCopier.copyDataBaseFromAssets(FileHelpers.FileSelected.SchemaDataBase)) {
          Toast.makeText(PatApplication.getContext(), "Couldnt Copy SchemaDataBase", Toast.LENGTH_LONG).show();
        }
      }
      if (!StorageUtils.exists(dbTranslatorFile)) {
        if (!dataBaseCopier.copyDataBaseFromAssets(FileHelpers.FileSelected.TranslatorDataBase)) {
          Toast.makeText(PatApplication.getContext(), "Couldnt Copy TranslatorDataBase", Toast.LENGTH_LONG).show();
        }
      }
    }
    if (forceFromFileCopy) {
      File fromFileFile = new File(FileHelpers.GetPath(FileHelpers.FileSelected.FromFileDataBase).getAbsolutePath());
      if (!dataBaseCopier.copyDataBaseFromAssets(FileHelpers.FileSelected.FromFileDataBase)) {
        Toast.makeText(PatApplication.getContext(), "Couldnt Copy FromFileDb", Toast.LENGTH_LONG).show();
      }
    } else {
      File fromFileFile = new File(FileHelpers.GetPath(FileHelpers.FileSelected.FromFileDataBase).getAbsolutePath());
      if (!StorageUtils.exists(fromFileFile)) {
        if (!dataBaseCopier.copyDataBaseFromAssets(FileHelpers.FileSelected.FromFileDataBase)) {
          Toast.makeText(PatApplication.getContext(), "Couldnt Copy FromFileDb", Toast.LENGTH_LONG).show();
        }
      }
    }


  }

  public static void copyLanguageDatabase(Context context){
    if(!LanguageDataBaseCopier.copyDataBaseFromAssets(FileHelpers.FileSelected.LAnguageTranslatoFile, "LangTranslatorsSQL3.db", context)){
      Toast.makeText(PatApplication.getContext(), "Couldnt Copy LanguageDataBase", Toast.LENGTH_LONG).show();
    }
    else {
      // Runs only after a successful copy; the current time's toString becomes the content of
      // langVersion.txt in the app's files directory.
      String vString = DateTime.now().toString();
      dataBaseCopier.createVersionFile(new File(context.getFilesDir().getAbsolutePath()), "langVersion.txt", vString);
    }
  }

  /**
   * Returns the first raw value of parameter 237 from the object when its base id is 37, then from
   * its parent when that is 37. The parent is checked last, so its value wins when both match. The
   * result is an empty string when neither has a value.
   */
  public static String findLinkedRawValue(StructureResultHelper wrappedResult){
    String r = "";
    if (wrappedResult.getStructureObject().getBaseObjectId() == 37) {
      StructureParameterBase snp = wrappedResult.getStructureObject().getStructureParameters().getById(237);//Serial number parameter
      if (snp != null && snp.getValues().size() > 0) {
        r = ((DataValue) snp.getValues().get(0)).getRawValue();
      }
    }

    if (wrappedResult.getStructureObject().getParent() != null) {
      if (wrappedResult.getStructureObject().getParent().getBaseObjectId() == 37) {
        StructureParameterBase d = wrappedResult.getStructureObject().getParent().getStructureParameters().getById(237);
        if (d != null && d.getValues().size() > 0) {
          r = ((DataValue) d.getValues().get(0)).getRawValue();
        }
      }
    }
    return r;
  }

  public static int getDefaultRetestPeriod(SharedPreferences sharedPref) {
    int r = 0;
    // The preference is stored as a string with default "0". An empty string yields 0, "12" yields
    // 12, and any non-numeric text makes Integer.parseInt throw NumberFormatException.
    String s = sharedPref.getString("pat_default_retest_period", "0");
    if (s.length() > 0) {
      r = Integer.parseInt(s);
    }
    return r;
  }
}
