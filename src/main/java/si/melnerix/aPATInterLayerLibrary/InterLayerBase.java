/*
 * Connects the SQLite schema, translator and from-file databases to the rest of the app through a
 * lazily created singleton. getInterLayer creates the singleton, whose instance fields cache
 * collections loaded from the schema database: regions, units, fuses, measurements, parameters,
 * limits and results. Each getter fills its field on first request and may trim it. Static fields
 * hold process-wide state: the application context, open database handles, the active project, the
 * last connected instrument, the language translator and per-instrument measurement items.
 * setContext should run before any getter, because the loaders are passed mContext. The class also
 * lists project files in storage folders and writes or deletes rows in the from-file database for
 * affiliations and attribute changes.
 */
package si.melnerix.aPATInterLayerLibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import storage.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import instrument.InstrumentFamily;

import app.measurement.InstrumentTranslatorLoader;
import app.measurement.MeasurementItem;

import app.localization.Localization;
import app.localization.LocalizationException;

import parser.RecordParser;
import parser.TestResultTranslator;

import app.util2.IdGenerator;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFile;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFileValue;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationsFromFile;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.SimpleNode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Region;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Regions;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.UnitPrefixes;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Units;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObjects;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameters;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.FuseObjects.FuseType;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.FuseObjects.FuseTypes;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.FuseObjects.Fuses;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.IOModule.FileHelpers;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Limits.MeasurementLimits;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Meauserements.Measurements;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Parameters.MeasurementParameters;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Results.MeasurementResults;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQLiteBaseManipulator;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;

/**
 * This class/library represents interLayer data propagator between DataBase and
 * application layers. It implements singleton pattern and it propagates all
 * needed data from DataBase to application modules.
 */

public class InterLayerBase {

    /**
     * These two paths are final, unlike the relative directory paths below, which application code
     * can reassign.
     */
    public static final String PROJECT_BACKUP_DIRECTORY = "Ventora/aPATProjectsBackup/";
    public static final String REPORTS_DIRECTORY = "Ventora/Reports/";

    /**
     * Tag shared by every Log call in this class, so one log filter catches all of them.
     */
    private static final String TAG = "aPAT>" + InterLayerBase.class.getSimpleName();
    public static String MAIN_DIRECTORY = "Ventora/";
    /**
     * This is computed once, when the class is initialised, from MAIN_DIRECTORY's starting value.
     * Assigning a new MAIN_DIRECTORY later does not change this path.
     */
    public static final String TESTS_DIRECTORY = MAIN_DIRECTORY + "/Tests/";
    /**
     * These paths are relative and mutable. getAvailableCompressedProjects and getProjectWithGuid
     * resolve IMPORT_DIRECTORY and PROJECT_DIRECTORY through StorageUtils.getDirectoryPath on each
     * call, so a reassignment takes effect on their next call.
     */
    public static String PROJECT_DIRECTORY = "Ventora/aPATProjects/";
    public static String IMPORT_DIRECTORY = "Ventora/aPATImports/";
    public static String PARSE_DIRECTORY = "Ventora/aPATParse/";
    public static String EXPORT_DIRECTORY = "Ventora/aPATExport/";
    public static String LOGO_DIRECTORY = "Ventora/aPATLabelLogos/";
    public static String SAMPLE_LOGO_DIRECTORY = "Ventora/SampleLogos/";

    /**
     * These are bare folder names, kept separate from the relative paths above.
     */
    public static String PROJECT_DIRECTORY_NAME = "aPATProjects";
    public static String LOGO_DIRECTORY_NAME = "aPATLabelLogos";
    public static String SAF_BACKUP_DIRECTORY_NAME = "Backup_aPat";

    /**
     * Cached schema database file, set by setContext and lazily by getDatabaseLocation. Several
     * instance methods declare a local flDb that shadows this field.
     */
    static File flDb;

    // region Private variables
    static private SQLiteDatabase localDb, localTranslatorDb;
    //endregion

    public static boolean TRIM_TO_SIZE = true;

    // instrument additional data
    static HashMap<String, String> supportedInstruments = null;

    //instrument additional data
    static HashMap<String, List<MeasurementItem>> staticMeasurementObjectList = new HashMap<>();
    /**
     * Process-wide, set only through setActiveProject and cleared by resetInterlayer.
     */
    private static BaseStructureProject activeProject;

    // translators
    private static Localization languageTranslator;

    /**
     * Once a handle is set here, getDatabaseLocation reports that handle's path instead of the
     * resolved schema file path.
     */
    public static void SetDb(SQLiteDatabase db) {
        localDb = db;
    }

    /**
     * Only stored and handed back by getLocalTRanslatorDb. loadOldMeasurementObjects opens the
     * translator database by file path rather than through this handle.
     */
    public static void SetTranslatorDb(SQLiteDatabase translatorDb) {
        localTranslatorDb = translatorDb;
    }

    /**
     * After this, getLastInstrument returns null until setConnectedInstrument is called with a
     * non-null instrument.
     */
    public static void clearInstruments() {
        _lastInstrument = null;
    }

    public static BaseStructureProject getActiveProject() {
        return activeProject;
    }

    /**
     * Only regular files ending in ".padfx" directly inside the import directory are listed, and
     * subfolders are not searched. ".apat" files are not accepted here, unlike in
     * getAvailableCompressedProjectsInDir. If the resolved path is not a directory, the list is
     * empty.
     */
    public static List<File> getAvailableCompressedProjects() {
        List<File> files = new ArrayList<>();
        File rootDir = new File(StorageUtils.getDirectoryPath(getContext(), IMPORT_DIRECTORY, false));
        if (rootDir.isDirectory()) {
            for (File file : rootDir.listFiles()) {
                if (!file.isDirectory()) {
                    if (file.getAbsolutePath().endsWith(".padfx")) {
                        // Each match is rebuilt from its absolute path, so callers always receive
                        // absolute File objects.
                        files.add(new File(file.getAbsolutePath()));
                    }
                }
            }
        }
        return files;
    }

    /**
     * Unlike getAvailableCompressedProjects, this also returns subdirectories, so a caller can
     * descend into them. A null dir, a non-directory or an unreadable one (listFiles returning
     * null) gives an empty list.
     */
    public static List<File> getAvailableCompressedProjectsInDir(File dir) {
        List<File> files = new ArrayList<>();
        if (dir != null) {
            if (dir.isDirectory() && dir.listFiles() != null) {
                for (File file : dir.listFiles()) {
                    // Folders are kept as they are, and files are kept only when they end in
                    // ".padfx" or ".apat". Example: a folder holding "a.padfx", "b.txt" and
                    // subfolder "old" yields [old, a.padfx] in listFiles order.
                    if (file.isDirectory()) {
                        files.add(file);
                    }
                    if (file.isFile()) {
                        if (file.getAbsolutePath().endsWith(".padfx") || file.getAbsolutePath().endsWith(".apat")) {
                            files.add(new File(file.getAbsolutePath()));
                        }
                    }
                }
            }
        }
        return files;
    }

    /**
     * This is a two-level scan. Each immediate subfolder of projectDirectory is searched, but
     * nothing deeper. Every ".padf" or ".xml" file in such a subfolder is opened as a project,
     * except the used-autotests file. Loose files at the top level are ignored. A subfolder
     * holding two matching files produces two entries.
     */
    public static List<BaseStructureProject> getAvailableProjects(File projectDirectory) {
        List<BaseStructureProject> availableProjects = new ArrayList<>(30);
        if (projectDirectory.isDirectory()) {
            for (File inside : projectDirectory.listFiles()) {
                if (inside.isDirectory()) {
                    for (File file : inside.listFiles()) {
                        if (!file.getAbsolutePath().endsWith(BaseStructureProject.USED_AUTOTESTS_FILENAME)) {
                            if (file.getAbsolutePath().endsWith(".padf") || file.getAbsolutePath().endsWith(".xml")) {
                                // Whatever OpenExistingProject returns is added to the result as
                                // it is.
                                BaseStructureProject project = BaseStructureProject.OpenExistingProject(file);
                                availableProjects.add(project);
                            }
                        }
                    }
                }
            }
        }
        return availableProjects;
    }

    /**
     * getContext and getSingletonContext both return this static field. It is null until
     * setContext runs, and null again after resetInterlayer.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Order of preference: the path of an open localDb, then the cached flDb. If setContext has
     * not resolved the schema database path yet, it is resolved here on first use.
     */
    public static String getDatabaseLocation() {
        if (localDb != null) {
            return localDb.getPath();
        }
        if (flDb == null) {
            flDb = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
        }

        return flDb.getAbsolutePath();
    }

    public static String getInstrumentFamily(String friendlyName) {
        // maps an instrument name to its instrument family
        if (supportedInstruments == null) {
            // The map is built on the first call and holds two names. The lookup is an exact,
            // case-sensitive string match, and any other name returns null.
            supportedInstruments = new HashMap<>();
            supportedInstruments.put("MI 3309", "DeltaPat");
            supportedInstruments.put("MI 3310", "SigmaPat");
        }
        if (supportedInstruments.containsKey(friendlyName)) {
            return supportedInstruments.get(friendlyName);
        }

        return null;
    }

    /**
     * The translator is replaced only when the language is supported. An unsupported code leaves
     * the previous translator, possibly null, in place and the singleton is still returned. If the
     * Localization constructor throws LocalizationException, no instance is returned.
     */
    public static InterLayerBase getInterLayer(String lang) throws LocalizationException {
        if (Localization.supportedLanguages.contains(lang)) {
            languageTranslator = new Localization(lang);
        }
        return getInterLayer();
    }

    public static Localization getLanguageTranslator() {
        return languageTranslator;
    }

    public static StructureInstrument getLastInstrument() {
        return _lastInstrument;
    }

    public static SQLiteDatabase getLocalDb() {
        return localDb;
    }

    public static SQLiteDatabase getLocalTRanslatorDb() {
        return localTranslatorDb;
    }

    public static BaseStructureProject getProjectWithGuid(String projectGuid) {
        // The project directory is resolved at call time, and the lookup by GUID is delegated to
        // BaseStructureProject.openProjectFromDir.
        return BaseStructureProject.openProjectFromDir(projectGuid, StorageUtils.getDirectoryPath(getContext(), PROJECT_DIRECTORY, false));
    }

    public static Context getSingletonContext() {
        return mContext;
    }

    public static RecordParser getTranslator(InstrumentFamily family, String lang) {
        // Only PAT_FAMILY gets a parser, created anew on each call. Every other family gets null,
        // so callers must check the result.
        if (family == InstrumentFamily.PAT_FAMILY) {
            return new TestResultTranslator(lang);
        } else {
            return null;
        }
    }

    /**
     * Results are cached per instrument name. The first call for a name loads items from the
     * translator database file and stores whatever the loader returns. Later calls reuse that
     * stored value without touching the database, so an empty result is not retried.
     */
    public static List<MeasurementItem> loadOldMeasurementObjects(String instrumentName) {
        // initialize method's static members
        if (!staticMeasurementObjectList.containsKey(instrumentName)) {
            // initialize translators
            File flTranslatorDb = FileHelpers.GetPath(FileHelpers.FileSelected.TranslatorDataBase);
            List<MeasurementItem> items = InstrumentTranslatorLoader.loadTranslators(mContext, flTranslatorDb.getAbsolutePath(), instrumentName);
            // put them into our hashmap
            staticMeasurementObjectList.put(instrumentName, items);
        }

        if (!staticMeasurementObjectList.containsKey(instrumentName)) {
            return null;
        }

        return staticMeasurementObjectList.get(instrumentName);
    }

    public static void setActiveProject(BaseStructureProject project) {
        activeProject = project;
    }

    public static void setConnectedInstrument(StructureInstrument connectedInstrument) {
        // A null argument is ignored, so the previously connected instrument stays in place.
        if (connectedInstrument == null) {
            return;
        }

        _lastInstrument = connectedInstrument;
        // set missed fields
        _lastInstrument.setUserData(connectedInstrument.getUserData());
        _lastInstrument.setUser(connectedInstrument.getUser());
    }

    /**
     * Stores the application context (only the first one given) and resolves
     * the schema database location.
     *
     * @param mContext Application context
     */
    public static void setContext(Context mContext) {
        // Only the first non-null context is stored, and later contexts are ignored. If null is
        // passed, the field stays null and a later call can still set it. After resetInterlayer
        // clears the field, a new context is accepted again.
        if (InterLayerBase.mContext == null) {
            InterLayerBase.mContext = mContext;
        }

        // The schema database path is re-resolved on every call, even when the stored context is
        // kept.
        flDb = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
    }

    public static void setInterlayerLanguage(String lang) throws LocalizationException {
        // Applies the same supported-language rule as getInterLayer(String), without fetching the
        // singleton.
        if (Localization.supportedLanguages.contains(lang)) {
            languageTranslator = new Localization(lang);
        }
    }

    /**
     * Stores an affiliation as one header row in AffiliationFromFile plus one row per value in
     * AffiliationFromFileValues. A newly generated id links them: it is stored as GuId in the
     * header and as AffiliationId in each value row. Example: an affiliation with three values
     * becomes one header row and three value rows sharing that id.
     */
    public void addAffiliationFromFile(AffiliationFromFile affiliationFromFile) {
        File flDb = FileHelpers.GetPath(FileHelpers.FileSelected.FromFileDataBase);
        SQLiteBaseManipulator sqLiteBaseManipulator = new SQLiteBaseManipulator(getSingletonContext(), flDb.getAbsolutePath());
        // add header first
        Map<String, String> map = new HashMap<>();
        // A new id is generated on every call, so adding the same affiliation twice creates two
        // independent headers.
        String guuid = IdGenerator.randomPrefixedUuid();
        map.put("GuId", String.format("%s", guuid));
        map.put("ParameterFamilyId", String.format("%s", affiliationFromFile.getParameterFamilyId()));
        map.put("ParameterId", String.format("%s", affiliationFromFile.getParameterId()));
        sqLiteBaseManipulator.writeToTable("AffiliationFromFile", map);
        // add all values
        List<Map<String, String>> valuesList = new ArrayList<>();
        for (AffiliationFromFileValue valueToAdd : affiliationFromFile.getValueList()) {
            Map<String, String> tmpMap = new HashMap<>();
            tmpMap.put("AffiliationId", String.format("%s", guuid));
            tmpMap.put("ParameterFamilyId", affiliationFromFile.getParameterFamilyId());
            tmpMap.put("ParameterId", String.format("%s", valueToAdd.getParameterId()));
            tmpMap.put("AttributeId", String.format("%s", valueToAdd.getAttributeId()));
            tmpMap.put("AttributeValue", valueToAdd.getAttributeValue());
            valuesList.add(tmpMap);
        }
        // With an empty value list only the header row is written, and the bulk write is skipped.
        if (valuesList.size() > 0) {
            sqLiteBaseManipulator.writeToTable("AffiliationFromFileValues", valuesList);
        }
        // Each call opens its own manipulator on the from-file database and closes it here.
        sqLiteBaseManipulator.close();
    }

    /**
     * Deletes the header row whose GuId equals getDataBaseId, then every value row whose
     * AffiliationId equals that id. A missing database file is only logged, and the manipulator is
     * still opened on that path.
     */
    public void deleteAffiliationFromFile(AffiliationFromFile affiliationFromFile) {
        File flDb = FileHelpers.GetPath(FileHelpers.FileSelected.FromFileDataBase);
        if (!StorageUtils.fileExists(flDb)) {
            Log.e(TAG, "GENERAL_FAULT: File aPatFromFile.s3db not found!");
        }
        SQLiteBaseManipulator sqLiteBaseManipulator = new SQLiteBaseManipulator(getSingletonContext(), flDb.getAbsolutePath());
        List<String> ids = new ArrayList<>();
        ids.add(String.format("%s", affiliationFromFile.getDataBaseId()));
        if (ids.size() > 0) {
            sqLiteBaseManipulator.deleteFromDataBaseByPrimaryKeys("AffiliationFromFile", "GuId", ids);
            // The id is wrapped in single quotes in the query, so the value rows are matched
            // against it as text.
            sqLiteBaseManipulator.deleteFromDataBaseByQuery("AffiliationFromFileValues", String.format("AffiliationId = '%s'", affiliationFromFile.getDataBaseId()));
        }
        sqLiteBaseManipulator.close();
    }

    /**
     * Returns null when the from-file database file is absent. Otherwise a new collection is
     * loaded on every call, filtered by family and parameter id, with no caching.
     */
    public AffiliationsFromFile getAffiliationsFromFile(String parameterFamilyId, int parameterId) {
        File fileDB = FileHelpers.GetPath(FileHelpers.FileSelected.FromFileDataBase);
        if (StorageUtils.fileExists(fileDB)) {
            AffiliationsFromFile affiliationsFromFile = new AffiliationsFromFile();
            affiliationsFromFile.LoadFromDb(mContext, fileDB.getAbsolutePath(), parameterFamilyId, parameterId);
            return affiliationsFromFile;
        } else {
            return null;
        }
    }

    public BaseObjects getBaseObjects(String instrumentFamilyId) {
        // Loads only when the strong field is null and the weak reference is missing or cleared.
        // While _dataBaseObjectList holds a strong reference, the weak one cannot be cleared, so
        // the first result is kept for the instance's life. instrumentFamilyId only affects that
        // first load, and later calls with another family get the same collection.
        if (_dataBaseObjectList == null && (_dataBaseObjectListRef == null || _dataBaseObjectListRef.get() == null)) {
            _dataBaseObjectList = new BaseObjects(30);

            File fl = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
            // A failed load is logged at debug and error level, but the collection is still cached
            // and returned. The other loaders in this class follow the same rule.
            if (!_dataBaseObjectList.LoadFromDb(mContext, fl.getAbsolutePath(), null, instrumentFamilyId)) {
                Log.d(TAG, "GENERAL_FAULT: Error loading BaseObjects!");
                Log.e(TAG, "GENERAL_FAULT: Error loading BaseObjects!");
            }
            // Here trimming happens once, right after loading. The other getters trim on every
            // call.
            if (TRIM_TO_SIZE) {
                _dataBaseObjectList.trimToSize();
            }

            _dataBaseObjectListRef = new WeakReference<>(_dataBaseObjectList);
        }

        return _dataBaseObjectListRef.get();
    }

    public DataBaseParameters getDataBaseParameters() {
        // Loads once with capacity 200. If the from-file database exists, its path is passed too,
        // so LoadFromDb can draw on both files; otherwise only the schema database is used. When
        // TRIM_TO_SIZE is set, trimming runs on every call, not only after loading.
        if (_dataBaseParameterList == null) {
            _dataBaseParameterList = new DataBaseParameters(200);

            File fl = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
            File flFromFile = FileHelpers.GetPath(FileHelpers.FileSelected.FromFileDataBase);
            if (StorageUtils.fileExists(flFromFile)) {
                if (!_dataBaseParameterList.LoadFromDb(mContext, fl.getAbsolutePath(), flFromFile.getAbsolutePath(), null)) {
                    Log.d(TAG, "GENERAL_FAULT: Error loading DataBaseParameters!");
                    Log.e(TAG, "GENERAL_FAULT: Error loading DataBaseParameters!");
                }
            } else {
                if (!_dataBaseParameterList.LoadFromDb(mContext, fl.getAbsolutePath(), null, null)) {
                    Log.d(TAG, "GENERAL_FAULT: Error loading DataBaseParameters!");
                    Log.e(TAG, "GENERAL_FAULT: Error loading DataBaseParameters!");
                }
            }
        }
        if (TRIM_TO_SIZE) {
            _dataBaseParameterList.trimToSize();
        }

        return _dataBaseParameterList;
    }

    public DataBaseParameters getDataBaseParametersForPAT() {
        // Shares _dataBaseParameterList with getDataBaseParameters. Whichever of the two runs
        // first on an instance fills the field, and the other then returns that same collection.
        // The PAT where clause is passed only when the from-file database exists; without that
        // file the load is unfiltered.
        String sqlWhere = whereConditionForPatParameters;
        if (_dataBaseParameterList == null) {
            _dataBaseParameterList = new DataBaseParameters(36);

            File fl = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
            File flFromFile = FileHelpers.GetPath(FileHelpers.FileSelected.FromFileDataBase);
            if (StorageUtils.fileExists(flFromFile)) {
                if (!_dataBaseParameterList.LoadFromDb(mContext, fl.getAbsolutePath(), flFromFile.getAbsolutePath(), sqlWhere)) {
                    Log.d(TAG, "GENERAL_FAULT: Error loading DataBaseParameters!");
                    Log.e(TAG, "GENERAL_FAULT: Error loading DataBaseParameters!");
                }
            } else {
                if (!_dataBaseParameterList.LoadFromDb(mContext, fl.getAbsolutePath(), null, null)) {
                    Log.d(TAG, "GENERAL_FAULT: Error loading DataBaseParameters!");
                    Log.e(TAG, "GENERAL_FAULT: Error loading DataBaseParameters!");
                }
            }
        }
        if (TRIM_TO_SIZE) {
            _dataBaseParameterList.trimToSize();
        }

        return _dataBaseParameterList;
    }

    public FuseTypes getFuseTypes() {
        // Loaded once with no filter and capacity 30. A failed load is logged and the collection
        // is still kept.
        if (_fuseTypes == null) {
            _fuseTypes = new FuseTypes(30);

            File fl = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
            if (!_fuseTypes.LoadFromDb(mContext, fl.getAbsolutePath(), null, null)) {
                Log.d(TAG, "GENERAL_FAULT: Error loading FuseTypes!");
                Log.e(TAG, "GENERAL_FAULT: Error loading FuseTypes!");
            }
        }
        if (TRIM_TO_SIZE) {
            _fuseTypes.trimToSize();
        }
        return _fuseTypes;
    }

    public Fuses getFuses(FuseType fuseType) {
        // Caches one Fuses per fuse type id, loaded on the first request for that id. The
        // LoadFromDb result is not checked, so a failed load is cached as well. Example: two calls
        // with a type whose id is 3 cause one load and return the same object.
        if (_fusesList == null) {
            _fusesList = new SparseArray<>();
        }
        Fuses fuses = _fusesList.get(fuseType.getId());
        if (fuses == null) {
            File fl = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
            fuses = new Fuses(fuseType, 10);
            fuses.LoadFromDb(mContext, fl.getAbsolutePath(), fuseType);
            _fusesList.put(fuseType.getId(), fuses);
        }
        return fuses;
    }

    public MeasurementLimits getMeasurementLimitObjects() {
        // Loaded once with no filter and capacity 100, then trimmed on each call when TRIM_TO_SIZE
        // is set.
        if (_limitsObjectList == null) {
            _limitsObjectList = new MeasurementLimits(100);

            File fl = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
            if (!_limitsObjectList.LoadFromDb(mContext, fl.getAbsolutePath(), null, null)) {
                Log.d(TAG, "GENERAL_FAULT: Error loading MeasurementLimits!");
                Log.e(TAG, "GENERAL_FAULT: Error loading MeasurementLimits!");
            }
        }
        if (TRIM_TO_SIZE) {
            _limitsObjectList.trimToSize();
        }
        return _limitsObjectList;
    }

    public MeasurementParameters getMeasurementParameters() {
        // Same flow as getDataBaseParameters but cached in its own field. The log texts tell the
        // from-file branch apart from the schema-only branch.
        if (_measParamObjectList == null) {
            _measParamObjectList = new MeasurementParameters(200);

            File fl = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
            File flFromFile = FileHelpers.GetPath(FileHelpers.FileSelected.FromFileDataBase);
            if (StorageUtils.fileExists(flFromFile)) {
                if (!_measParamObjectList.LoadFromDb(mContext, fl.getAbsolutePath(), flFromFile.getAbsolutePath(), null)) {
                    Log.d(TAG, "GENERAL_FAULT: Error loading MeasurementParameters from file!");
                    Log.e(TAG, "GENERAL_FAULT: Error loading MeasurementParameters from file!");
                }
            } else {
                if (!_measParamObjectList.LoadFromDb(mContext, fl.getAbsolutePath(), null, null)) {
                    Log.d(TAG, "GENERAL_FAULT: Error loading MeasurementParameters!");
                    Log.e(TAG, "GENERAL_FAULT: Error loading MeasurementParameters!");
                }
            }
        }
        if (TRIM_TO_SIZE) {
            _measParamObjectList.trimToSize();
        }
        return _measParamObjectList;
    }

    public MeasurementResults getMeasurementResults() {
        // Loaded once from the schema database alone, with no filter.
        if (_resultsObjectList == null) {
            _resultsObjectList = new MeasurementResults(200);

            File fl = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
            if (!_resultsObjectList.LoadFromDb(mContext, fl.getAbsolutePath(), null, null)) {
                Log.d(TAG, "GENERAL_FAULT: Error loading MeasurementResults!");
                Log.e(TAG, "GENERAL_FAULT: Error loading MeasurementResults!");
            }
        }
        if (TRIM_TO_SIZE) {
            _resultsObjectList.trimToSize();
        }
        return _resultsObjectList;
    }

    public Measurements getMeasurementsForPAT() {
        // The measurement where clause from the static block goes in as the fourth argument, while
        // the from-file path stays null.
        String sqlWhere = whereConditionMeasurements;
        if (_measurementObjectList == null) {
            _measurementObjectList = new Measurements(40);

            File fl = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
            if (!_measurementObjectList.LoadFromDb(mContext, fl.getAbsolutePath(), null, sqlWhere)) {
                Log.d(TAG, "GENERAL_FAULT: Error loading Measurements!");
                Log.e(TAG, "GENERAL_FAULT: Error loading Measurements!");
            }
        }
        if (TRIM_TO_SIZE) {
            _measurementObjectList.trimToSize();
        }
        return _measurementObjectList;
    }

    public Regions getPatRegionChild(int regionId) {
        // Works on a clone of region 4000 from the cached regions and keeps only the child whose
        // _name matches the name chosen for regionId: 2 gives "PAT_old" and 3 gives
        // "PAT_old_AUS_NZ". Any other id leaves regionName null, so equals is false for every
        // child, and the returned region has no children.
        Regions patRegions = new Regions(6);
        Region patFamilyRootRegion = getInterLayer().getRegions().getById(4000);
        Region patFamilyLocalCopy = patFamilyRootRegion.cloneRegion(true);
        String regionName = null;
        switch (regionId) {
            case 2:
                regionName = "PAT_old";
                break;
            case 3:
                regionName = "PAT_old_AUS_NZ";
                break;
        }
        // Children are dropped through the iterator while looping, and only on the clone returned
        // by cloneRegion(true), not on the cached region itself.
        Iterator<Region> regionIterator = patFamilyLocalCopy.getChildRegions().iterator();
        while (regionIterator.hasNext()) {
            Region currentRegionToCheck = regionIterator.next();
            if (currentRegionToCheck._name.equals(regionName)) {
                continue;
            }
            regionIterator.remove();
        }
        patRegions.add(patFamilyLocalCopy);
        return patRegions;
    }

    public Regions getPatRegions() {
        Regions patRegions = new Regions(6);
        // The child with id 1 is removed from the clone of region 2000, not from the cached
        // regions. The result is a Regions holding that single region.
        Region oldRegion = getInterLayer().getRegions().getById(2000);
        Region localOldCopy = oldRegion.cloneRegion(true);

        Region devRegion = localOldCopy.getChildRegions().getById(1);
        // Remove "development" Regions
        localOldCopy.getChildRegions().remove(devRegion);

        patRegions.add(localOldCopy);

        return patRegions;
    }

    public Regions getRegions() {
        // Loaded once with capacity 6, then trimmed on each call when TRIM_TO_SIZE is set.
        if (_regions == null) {
            _regions = new Regions(6);

            File fl = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
            if (!_regions.LoadFromDb(mContext, fl.getAbsolutePath())) {
                Log.d(TAG, "GENERAL_FAULT: Error loading Regions!");
                Log.e(TAG, "GENERAL_FAULT: Error loading Regions!");
            }
        }
        if (TRIM_TO_SIZE) {
            _regions.trimToSize();
        }

        return _regions;
    }

    public UnitPrefixes getUnitPrefixes() {
        // Loaded once, and unlike the other collections never trimmed.
        if (_unitPrefixes == null) {
            _unitPrefixes = new UnitPrefixes(10);

            File fl = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);

            if (!_unitPrefixes.LoadFromDb(mContext, fl.getAbsolutePath())) {
                Log.d(TAG, "GENERAL_FAULT: Error loading UnitPrefixes!");
                Log.e(TAG, "GENERAL_FAULT: Error loading UnitPrefixes!");
            }
        }
        return _unitPrefixes;
    }

    public Units getUnits() {
        // Loaded once with capacity 30, then trimmed on each call when TRIM_TO_SIZE is set.
        if (_units == null) {
            _units = new Units(30);

            File fl = FileHelpers.GetPath(FileHelpers.FileSelected.SchemaDataBase);
            if (!_units.LoadFromDb(mContext, fl.getAbsolutePath())) {
                Log.d(TAG, "GENERAL_FAULT: Error loading Units!");
                Log.e(TAG, "GENERAL_FAULT: Error loading Units!");
            }
        }
        if (TRIM_TO_SIZE) {
            _units.trimToSize();
        }
        return _units;
    }

    public void resetInterlayer() {
        // Drops the cached collections, the active project, the context and the singleton. The
        // next getInterLayer builds a fresh instance with empty caches, and setContext must be
        // called again because the loaders pass mContext. The translator, the database handles,
        // the last instrument, the directory paths and the measurement item cache are left as they
        // are.
        _unitPrefixes = null;
        _regions = null;
        _fuseTypes = null;
        _dataBaseParameterList = null;
        _limitsObjectList = null;
        _resultsObjectList = null;
        _measParamObjectList = null;
        _measurementObjectList = null;
        _dataBaseObjectList = null;
        activeProject = null;
        mContext = null;
        _interLayerInstance = null;
    }

    /**
     * Brings DataFromFile rows for one parameter in line with three node sets keyed by attribute
     * id. Stored rows for untouched attributes are deleted, removed attributes get new rows with
     * Operation -1, and added ones get new rows with Operation 1. Returns -1 if a row cannot be
     * read, the writer's result for the added rows, or 0 when there are no added rows.
     */
    public int updateFileFromSection(int parameterId, String dataBaseFamilyParam, SparseArray<SimpleNode> added,
                                     SparseArray<SimpleNode> untouched, SparseArray<SimpleNode> removed) {
        Map<String, String> dataToWriteToTable = new HashMap<>();
        File flFromFile = FileHelpers.GetPath(FileHelpers.FileSelected.FromFileDataBase);
        SQLiteBaseManipulator sqLiteHandler = new SQLiteBaseManipulator(getSingletonContext(), flFromFile.getAbsolutePath());
        // load current -- read/write
        SparseArray<TempFromFileObject> loadedParameters = new SparseArray<>();
        // A second manipulator on the same file is used only for reading, and it is closed before
        // any writes start.
        SQLiteBaseManipulator sqLiteReadOnly = new SQLiteBaseManipulator(getSingletonContext(), flFromFile.getAbsolutePath());
        // The read filter fixes ParameterFamilyId to 1, whatever dataBaseFamilyParam is used for
        // the rows written below. Example: parameterId 12 gives "ParameterFamilyId = 1 AND
        // ParameterId = 12".
        Cursor dataCursor = sqLiteReadOnly.getDataTable("DataFromFile", String.format("ParameterFamilyId = %s AND ParameterId = %s", "1", parameterId));
        if (dataCursor.moveToFirst()) {
            do {
                try {
                    TempFromFileObject tmp = new TempFromFileObject();
                    tmp.setId(dataCursor.getInt(dataCursor.getColumnIndex("Id")));
                    tmp.setAttributeName(dataCursor.getString(dataCursor.getColumnIndex("AttributeName")));
                    tmp.setAttributeId(dataCursor.getInt(dataCursor.getColumnIndex("AttributeId")));
                    tmp.setOperation(dataCursor.getInt(dataCursor.getColumnIndex("Operation")));
                    tmp.setType(dataCursor.getInt(dataCursor.getColumnIndex("Type")));
                    // Rows are keyed by AttributeId, so if two rows share an attribute id, the
                    // later one replaces the earlier one.
                    loadedParameters.put(tmp.getAttributeId(), tmp);
                } catch (Exception ex) {
                    // Any exception while reading a row aborts the whole update: the cursor and
                    // both manipulators are closed, nothing is written and -1 is returned.
                    Log.e(TAG, String.format("Load from Db: %s error (%s)!", "DataFromFile", ex));
                    if (!dataCursor.isClosed()) {
                        dataCursor.close();
                    }
                    sqLiteReadOnly.close();
                    sqLiteHandler.close();
                    return -1;
                }
            } while (dataCursor.moveToNext());
        }
        if (!dataCursor.isClosed()) {
            dataCursor.close();
        }
        sqLiteReadOnly.close();
        List<String> removeKeys = new ArrayList<>();
        List<Map<String, String>> entriesToAdd = new ArrayList<>();

        // update
        for (int i = 0; i < untouched.size(); i++) {
            // An untouched attribute should carry no stored change, so any loaded row for the
            // node's id is queued for deletion by its row Id. Example: untouched node id 5 with a
            // stored row whose AttributeId is 5 and Id is 12 deletes row 12.
            SimpleNode node = untouched.valueAt(i);
            if (node == null) {
                continue;
            }
            if (loadedParameters.get(node.getId()) != null) {
                removeKeys.add(String.format("%s", loadedParameters.get(node.getId()).getId()));
            }
        }
        if (removeKeys.size() > 0) {
            sqLiteHandler.deleteFromDataBaseByPrimaryKeys("DataFromFile", "Id", removeKeys);
        }

        // remove
        entriesToAdd.clear();
        for (int i = 0; i < removed.size(); i++) {
            SimpleNode node = removed.valueAt(i);
            if (node == null) {
                continue;
            }
            // Each removed node becomes a new row with Operation -1 and Type 0. Existing rows for
            // that attribute are not deleted first, and the result of this write is not used.
            dataToWriteToTable = new HashMap<>();
            dataToWriteToTable.put("ParameterFamilyId", String.format("%s", dataBaseFamilyParam));
            dataToWriteToTable.put("ParameterId", String.format("%s", parameterId));
            dataToWriteToTable.put("AttributeId", String.format("%s", node.getId()));
            dataToWriteToTable.put("AttributeName", String.format("%s", node.getName()));
            dataToWriteToTable.put("Operation", String.format("%s", -1));
            dataToWriteToTable.put("Type", String.format("%s", 0));
            entriesToAdd.add(dataToWriteToTable);
        }
        if (entriesToAdd.size() > 0) {
            sqLiteHandler.writeToDataFromFileTable("DataFromFile", entriesToAdd);
        }

        // add
        entriesToAdd.clear();
        for (int i = 0; i < added.size(); i++) {
            SimpleNode node = added.valueAt(i);
            if (node == null) {
                continue;
            }
            // Added nodes follow the same row layout, with Operation 1.
            dataToWriteToTable = new HashMap<>();
            dataToWriteToTable.put("ParameterFamilyId", String.format("%s", dataBaseFamilyParam));
            dataToWriteToTable.put("ParameterId", String.format("%s", parameterId));
            dataToWriteToTable.put("AttributeId", String.format("%s", node.getId()));
            dataToWriteToTable.put("AttributeName", String.format("%s", node.getName()));
            dataToWriteToTable.put("Operation", String.format("%s", 1));
            dataToWriteToTable.put("Type", String.format("%s", 0));
            entriesToAdd.add(dataToWriteToTable);
        }
        if (entriesToAdd.size() > 0) {
            // Only the write of added rows decides the return value, and the handler is closed
            // before returning it.
            int result = sqLiteHandler.writeToDataFromFileTable("DataFromFile", entriesToAdd);
            sqLiteHandler.close();
            return result;
        }
        // Reached when there are no added rows. It returns 0 even if rows were deleted or removal
        // rows were written.
        sqLiteHandler.close();
        return 0;
    }


    // region Private variables
    private static Context mContext = null;
    /**
     * Static, so it is shared by all callers and survives resetInterlayer.
     */
    private static StructureInstrument _lastInstrument;
    /**
     * Filled in the static block. Because it is public and non-final, callers can replace the
     * clause that getDataBaseParametersForPAT uses on its next load.
     */
    public static String whereConditionForPatParameters;
    private static String whereConditionMeasurements = null;
    public final static String whereConditionForPatBaseObjects;
    public static boolean shouldIncludeDevelopmentRegion = false;

    static {
        // The static block builds SQL where clauses as OR chains. The base-object clause becomes
        // "XmlDataBaseObjectId=0 OR XmlDataBaseObjectId=37 OR ..." through to 54.
        StringBuilder whereConditionForPatBaseObjectsBuilder = new StringBuilder();
        whereConditionForPatBaseObjectsBuilder.append("XmlDataBaseObjectId=").append(0);
        whereConditionForPatBaseObjectsBuilder.append(" OR ").append("XmlDataBaseObjectId=").append(37);
        whereConditionForPatBaseObjectsBuilder.append(" OR ").append("XmlDataBaseObjectId=").append(36);
        whereConditionForPatBaseObjectsBuilder.append(" OR ").append("XmlDataBaseObjectId=").append(42);
        whereConditionForPatBaseObjectsBuilder.append(" OR ").append("XmlDataBaseObjectId=").append(54);
        whereConditionForPatBaseObjects = whereConditionForPatBaseObjectsBuilder.toString();
        whereConditionForPatParameters = "( Id=1 OR Id=239 OR Id=235 OR Id=64 OR Id=237 OR Id=236 OR Id=0 " +
                "OR Id=238 OR Id=194 OR Id=195 OR Id=212 OR Id=255 OR Id=215 OR Id=257 OR Id=259 OR Id=261 OR " +
                "Id=308 OR Id=217 OR Id=197 OR Id=198 OR Id=311 OR Id=231 OR Id=318 OR Id=320 OR Id=321 OR Id=322 " +
                "OR Id=323 OR Id=324 OR Id=331 OR Id=332 )";
        StringBuilder whereConditionMeasurementsBuilder = new StringBuilder();
        // The hex literals are ints, and StringBuilder.append(int) writes them in decimal. So 0x42
        // becomes "Id=66" and 0xB8 becomes "Id=184" in the final clause.
        whereConditionMeasurementsBuilder.append("Id=").append(0x42);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x43);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x44);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x45);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x46);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x47);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x48);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x49);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x4A);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x4B);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x4C);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x4D);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x4E);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x4F);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x62);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x63);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x64);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x65);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x66);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x67);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x68);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x69);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x6A);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x6B);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x6C);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x6D);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x73);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x74);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x75);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0x77);
        whereConditionMeasurementsBuilder.append(" OR ").append("Id=").append(0xB8);
        whereConditionMeasurements = whereConditionMeasurementsBuilder.toString();
    }


    /**
     * Per-instance caches, each null until its getter first loads it. They live as long as the
     * singleton does.
     */
    private BaseObjects _dataBaseObjectList;
    WeakReference<BaseObjects> _dataBaseObjectListRef;
    private DataBaseParameters _dataBaseParameterList;
    private FuseTypes _fuseTypes;
    /**
     * Holds one Fuses collection per fuse type id, filled by getFuses.
     */
    private SparseArray<Fuses> _fusesList;
    private MeasurementLimits _limitsObjectList;
    private MeasurementParameters _measParamObjectList;
    private MeasurementResults _resultsObjectList;
    private Regions _regions;
    private UnitPrefixes _unitPrefixes;
    private Units _units;
    private Measurements _measurementObjectList;

    /**
     * Created by getInterLayer and cleared by resetInterlayer.
     */
    private static InterLayerBase _interLayerInstance;
    private static ReentrantLock _interLayerlock = new ReentrantLock();

    //endregion

    public static InterLayerBase getInterLayer() {
        // Uses double-checked locking. When the instance exists, no lock is taken. Otherwise the
        // lock is held only while the field is rechecked and the instance created, so two racing
        // threads receive the same object. The finally block releases the lock if an exception
        // left it held, and any exception makes this method return null.
        try {
            if (_interLayerInstance == null) {
                _interLayerlock.lock();
                if (_interLayerInstance == null) {
                    _interLayerInstance = new InterLayerBase();
                }
                _interLayerlock.unlock();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (_interLayerlock.isHeldByCurrentThread()) {
                _interLayerlock.unlock();
            }
        }
        return _interLayerInstance;
    }

    /**
     * Holds one DataFromFile row while updateFileFromSection compares stored rows with the node
     * sets. It is a non-static inner class with a private constructor, so only this class creates
     * it, through an outer instance.
     */
    public class TempFromFileObject {
        int AttributeId;
        String attributeName;
        int id;
        int operation;
        int parameterId;
        int type;

        private TempFromFileObject() {
        }

        public int getAttributeId() {
            return AttributeId;
        }

        public String getAttributeName() {
            return attributeName;
        }

        public int getId() {
            return id;
        }

        public int getOperation() {
            return operation;
        }

        public int getParameterId() {
            return parameterId;
        }

        public int getType() {
            return type;
        }

        public void setAttributeId(int attributeId) {
            AttributeId = attributeId;
        }

        public void setAttributeName(String attributeName) {
            this.attributeName = attributeName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setOperation(int operation) {
            this.operation = operation;
        }

        public void setParameterId(int parameterId) {
            this.parameterId = parameterId;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
