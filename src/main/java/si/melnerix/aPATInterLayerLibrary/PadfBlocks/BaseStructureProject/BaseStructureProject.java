package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject;

import android.util.Log;

import storage.StorageUtils;

import autotest.AutotestCollection;
import autotest.AutotestEntries;
import autotest.AutotestParser;
import autotest.AutotestWriter;

import company.CompanyForm;

import app.measurement.ResultDefinition;

import app.report.PdfReportWriter;

import parser.RecordParser;

import util.ValuePair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import app.util2.MimeTypes;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObjects;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameters;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureParser;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.PADFAttachemntsHelpers;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.PADFParseException;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter.MesmExportStatus;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter.StructureObjectWriter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XmlParser.ProjectInfoParser;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.ZipManipulation.UnzipPadf;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.ZipManipulation.ZipPadf;

/**
 * When creating or edting a structure tree
 */
public class BaseStructureProject {
	/**
	 * A padf file with this name takes its project name from its directory.
	 */
	public static final String DATA_SOURCE_PADF_DEFAULT_NAME = "DataSource.padf";

	private static final String TAG = "APAT> " + BaseStructureProject.class.getSimpleName();
	public static String EXPORTED_AUTOTESTS_EXTENSION = ".axml";
	public static final String PROJECT_EXPORT_FILE_EXTENSION = ".padfx";
	public static final String PROJECT_FILE_EXTENSION = ".padf";
	public static final String PROJECT_MESM_FILE_EXTENSION = "json";
	public static final String PROJECT_FILE_EXTENSION_OLD = ".xml";
	public static final String PROJECT_ATTACHMENTS_FOLDER_NAME = "docs";
	public static final String PROJECT_EXPORT_FILE_EXTENSION_APAT_SPECIFIC = ".apat";
	/** New file extension (".apx") used only by MESM */
	public static final String PROJECT_EXPORT_MESM_FILE_EXTENSION = ".apx";
	public static String USED_AUTOTESTS_FILENAME = "UsedAutotests.xml";    // where to store autotests relevant for the specific project
	private String PATLINK_EXPORT_FILE_ENDING = ".txt";
	public static final String PROJECT_EXPORT_TYPE_PATLINK = "patlink_export";

	private boolean create_backup = true;
	private String _guid; //Unique id of this project
	private StructureObjects _baseStructureList; //List of projects anchor nodes
	// contains all autotests (both default autotests from our application,
	//      as well as user specific autotests uses in the project)
	public AutotestCollection customAutotestEntries;

	private boolean _projectHasChanged = false;
	private String projectPadfFileName;

	// Indicates whether this project is newly created
	// ( no .padf file was available at the begginning )
	private boolean _isNew;
	private boolean _isLoaded;
	private File _projectsPadfFile = null;      // this is project DataSource.padf file!
	private File jsonExportFile = null;
	private File savingDirectory = null;      // directory of the project
	// ! This hash is filled in StructureObjectWriter!
	private HashMap<String, StructureInstrument> _instrumentGuIdHash = new HashMap();

	public BaseStructureProject() {
		_baseStructureList = null;
		customAutotestEntries = null;
	}

	/**
	 * Create a base object, when file is imported to app.
	 * Opening, parsing etc is done outside this function
	 *
	 * @param projectZipFile
	 * @return BaseStructureProject item with info if there was an error importing it
	 */
	public static ValuePair CreateFromImport(File projectZipFile) {
		BaseStructureProject imported_project = new BaseStructureProject();

		// Unzip imported project into the projects directory, using the imported guid
		String fileName = projectZipFile.getName();
		// The guid is the file name up to its first dot, e.g. "abc.padfx" gives "abc".
		String guid = fileName.split("\\.")[0];
		imported_project._guid = guid;
		ProjectImportStatus importProjectStatus = imported_project.UnzipImportProject(projectZipFile, guid);
		return new ValuePair<BaseStructureProject, ProjectImportStatus>(imported_project, importProjectStatus);
	}

	/**
	 * Create a new project
	 *
	 * @param projectDirectory Save path
	 * @return
	 */
	public static BaseStructureProject CreateNew(String guid, String projectDirectory) {
		// Returns null when a project with this name exists; nothing is created on disk here.
		if (projectAlreadyExists(guid, projectDirectory)) return null;

		BaseStructureProject newProjectToCreate;
		newProjectToCreate = new BaseStructureProject();
		newProjectToCreate.customAutotestEntries = new AutotestCollection();
		newProjectToCreate._isNew = true;
		newProjectToCreate._guid = guid;
		newProjectToCreate.projectPadfFileName = DATA_SOURCE_PADF_DEFAULT_NAME;
		newProjectToCreate.savingDirectory = new File(projectDirectory + "/" + newProjectToCreate._guid);
		newProjectToCreate._baseStructureList = new StructureObjects(); // create new "live" list
		newProjectToCreate._isNew = true;
		newProjectToCreate._projectHasChanged = false;
		// This is only a path. The directory and file are created on the first saveProject.
		newProjectToCreate._projectsPadfFile = new File(newProjectToCreate.savingDirectory, DATA_SOURCE_PADF_DEFAULT_NAME);
		return newProjectToCreate;
	}

	/**
	 * Open existing project
	 *
	 * @param padfFile DataSource.padf file that will be parsed
	 * @return
	 */
	public static BaseStructureProject OpenExistingProject(File padfFile) {
		BaseStructureProject existingNewProject;
		existingNewProject = new BaseStructureProject();
		existingNewProject.customAutotestEntries = new AutotestCollection();
		existingNewProject._isNew = false;
		// Paths are split on "/". For ".../Projects/abc/DataSource.padf", the file name is
		// "DataSource.padf" and the guid is the parent directory name, "abc".
		String[] splited = padfFile.getAbsolutePath().split("/");
		existingNewProject.projectPadfFileName = splited[splited.length - 1];
		existingNewProject.savingDirectory = new File(padfFile.getAbsolutePath()
			.replace(existingNewProject.projectPadfFileName, ""));
		existingNewProject._guid = splited[splited.length - 2];
		existingNewProject._projectsPadfFile = padfFile; // DataSource.padf file
		return existingNewProject;
	}

	private ProjectImportStatus UnzipImportProject(File zipFile, String diretoryName) {
		_isLoaded = false;
		String zipDirAbsolutePath = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY + "/" + diretoryName, false);

		int iteration = 1;
		String tmpDiretoryName = diretoryName;
		String baseDirAbsolutePath = zipDirAbsolutePath;
		// Picks the first free directory name. If "abc" exists, "abc_1" is tried, then "abc_2",
		// and so on; the name and the path get the same suffix.
		while (new File(zipDirAbsolutePath).exists()) {
			tmpDiretoryName = diretoryName + "_" + iteration ;
			zipDirAbsolutePath = baseDirAbsolutePath + "_" + iteration++ ;
		}
		diretoryName = tmpDiretoryName;
		zipDirAbsolutePath = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY + "/" + diretoryName, true);
		if (UnzipPadf.UnzipFiles(zipDirAbsolutePath, zipFile.getAbsolutePath()) == false)
			return ProjectImportStatus.ERROR_IMPORTING;
		else {
			//Iterate all files in unziped path and search for .padf file.
			File zipFileAbsoluteDir = new File(zipDirAbsolutePath);
			if (zipFileAbsoluteDir.isDirectory()) {
				for (File a : zipFileAbsoluteDir.listFiles()) {
					if (a.getAbsolutePath().endsWith(".padf")) {
						// A project without version info is refused, and the unzipped files stay
						// on disk.
						if (checkIsProjectMesmBased(a)) {
							return ProjectImportStatus.ERROR_PROJECT_IS_FROM_AMEMS_MESM;
						}

						// Ensure imported PADF file has name "DataSource.padf"
						File padf_file = new File(a.getParent(), DATA_SOURCE_PADF_DEFAULT_NAME);
						// An existing DataSource.padf is kept, and any other .padf files keep
						// their names. A failed rename is only logged, and the import still
						// reports OK.
						if (!padf_file.exists()) {
							if (!a.renameTo(padf_file))
								Log.e(TAG, "Error renaming export padf file");
							else
								Log.i(TAG, "Renamed padf file to default name.");
						}
					}
				}
			}
		}

		// OK is also returned when the archive holds no .padf file.
		return ProjectImportStatus.OK;
	}

	/**
	 * Check whether the padf project file has no version info (project comes from MESM)
	 *
	 * @param projectFile
	 * @return
	 */
	public static boolean checkIsProjectMesmBased(File projectFile) {
		PadfProjectInfo pi = parseProjectInfo(projectFile);

		// An empty Version marks a project that came from MESM.
		if (pi.Version.isEmpty())
			return true;
		pi.Version.contentEquals("1.0");
		return false;

	}

	/**
	 * Copies a text file line by line, rewriting "/<old>.docs/" to "/<new>.docs/". For example,
	 * old "Shop.padf" and new "Shop2" turn "/Shop.docs/" into "/Shop2.docs/". The first argument
	 * of replaceAll is a regular expression, so its dots match any character.
	 */
	private static void copyProjectRenameAttachments(File srcFile, File destFile, String srcProjNameOld, String destProjNameNew)
		throws IOException {
		String oldProjNameDocs = srcProjNameOld.split("\\.")[0] + ".docs";  // without extension
		String newProjNameDocs = "/" + destProjNameNew + ".docs/";
		String oldProjNameDocs2 = "/" + oldProjNameDocs + "/";

		if (!destFile.exists()) {
			StorageUtils.createDirectory(destFile.getParent());
		}

		BufferedReader br = new BufferedReader(new FileReader(srcFile));
		String line;
		PrintWriter out = new PrintWriter(new FileWriter(destFile));
		while ((line = br.readLine()) != null) {
			out.println(line.replaceAll(oldProjNameDocs2, newProjNameDocs));
		}

		br.close();
		out.close();
	}

	/**
	 * Depth-first search that stops at the first node whose tree guid matches. Removal goes
	 * through the parent's child list together with the project directory path.
	 */
	private boolean findAndDelete(String guid, StructureObject node) {
		if (node.getTreeGuid().equals(guid)) {
			return node.getParent().getChildList().removeByGui(guid, savingDirectory.getAbsolutePath());
		}
		for (int n = 0; n < node.getChildList().size(); n++) {
			boolean foundAndRemved = findAndDelete(guid, node.getChildList().get(n));
			if (foundAndRemved) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Open project from directory (guid=dir name), that is inside the specifies dir.
	 * Returns null if it could not find project.
	 * @param projectGuid
	 * @param projectDirectory
	 * @return
	 */
	public static BaseStructureProject openProjectFromDir(String projectGuid, String projectDirectory) {
		// listFiles returns null when the path is not a readable directory.
		File[] file = new File(projectDirectory).listFiles();
		if (file == null) {
			return null;
		}

		for (File a : file) {
			if (a.isDirectory()) {
				String[] splt = a.getAbsolutePath().split("/");
				// The directory name is compared to the guid ignoring case.
				if (!splt[splt.length - 1].equalsIgnoreCase(projectGuid)) {
					continue;
				}
				for (File buf : a.listFiles()) {
					// UsedAutotests.xml ends with ".xml", the old project extension, so it is
					// excluded before the extension test; otherwise it could be opened as the
					// project file.
					if (!buf.isDirectory() && !buf.getAbsolutePath().endsWith(BaseStructureProject.USED_AUTOTESTS_FILENAME)) {
						if (buf.getAbsolutePath().endsWith(PROJECT_FILE_EXTENSION) ||
							buf.getAbsolutePath().endsWith(PROJECT_FILE_EXTENSION_OLD)) {
							// The first matching file wins, and listFiles gives no defined order.
							return OpenExistingProject(buf);
						}
					}
				}
			}
		}
		return null;
	}

	private static PadfProjectInfo parseProjectInfo(File padfFile) {
		return ProjectInfoParser.ParseXML(padfFile);
	}

	/**
	 * Check if directory of this name already exists
	 *
	 * @param projectName
	 * @return
	 */
	private static boolean projectAlreadyExists(String projectName, String projectDir ) {
		String projectDirCompiled = StorageUtils.getPath(InterLayerBase.getContext(), projectDir , true);
		File[] projectDirsCreated = new File(projectDirCompiled).listFiles();
		if (projectDirsCreated != null) {
			for (File a : projectDirsCreated) {
				if (a.isDirectory()) {
					File[] buffile = a.listFiles();
					for (File buf : buffile) {
						if (!buf.isDirectory() && buf.getAbsolutePath().equalsIgnoreCase(projectName)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean CheckIfProjectExists(String projectName) {
		List<BaseStructureProject> projects = InterLayerBase.getAvailableProjects(new File(StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, false)));
		for (BaseStructureProject project : projects) {
			String buffProjectName = project.getProjectName();
			// Names are compared case-sensitively, and each call rescans the project directory.
			if (buffProjectName.equals(projectName)) {
				// This project name is the same as other in list
				return true;
			}
		}
		return false;
	}

	/**
	 * @param oldProj
	 * @return whether the project was renamed successfully
	 */
	public static Boolean renameOldFormatProject(String newProjectName, BaseStructureProject oldProj) {
		File padfFpike = oldProj.get_projectsPadfFile();
		File destFile = new File(padfFpike.getParentFile(), DATA_SOURCE_PADF_DEFAULT_NAME);
		// Only the directory rename decides the return value.
		padfFpike.renameTo(destFile);
		// old project with new ending (.padf instead of .xml before)
		if (!oldProj.renameProject(newProjectName)) {
			Log.e(TAG, "Error renaming project");
			return false;
		}

		return true;
	}

	/**
	 * Inner function to copy the used autotests file of the project into the backup directory
	 *
	 * @return
	 */
	private boolean CreateBackupAutotests(String backupDir) {
		//Create usedAutotests backup
		try {
			// A missing UsedAutotests.xml is not an error.
			File virtualSourceFile = new File(getSavingDirectory() + "/" + BaseStructureProject.USED_AUTOTESTS_FILENAME);
			if (!virtualSourceFile.exists()) {
				return true;
			}
			File usedAutotestsBackupFile = new File(backupDir + "/" + BaseStructureProject.USED_AUTOTESTS_FILENAME + ".backup");
			if (virtualSourceFile.exists()) {
				//Copy used autotest file for this project
				MimeTypes.copyFile(virtualSourceFile, usedAutotestsBackupFile);
			}

		} catch (IOException ex) {
			Log.e(TAG, "Error making backup autotests copy. E:" + ex.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * inner function to make backup copy of the padf project when it is saved
	 *
	 * @param padfProjectFileInTreeDir
	 * @return
	 */
	private boolean CreateBackupCopy(File padfProjectFileInTreeDir) {
		// Backups go to AppData/aPATProjectsBackup/<project name> under a fixed ".backup" name, so
		// each project name keeps a single backup.
		String backupPath = StorageUtils.getPath(InterLayerBase.getContext(), "AppData/aPATProjectsBackup//" + this.getProjectName(), true);
		long cur = System.currentTimeMillis();
		if (padfProjectFileInTreeDir.exists()) {
			File usedPadfBackup = new File(backupPath, padfProjectFileInTreeDir.getName() + ".backup");
			try {
				MimeTypes.copyFile(padfProjectFileInTreeDir, usedPadfBackup);
			} catch (IOException ex) {
				Log.e(TAG, "Error making backup copy.E:" + ex.getMessage());
				return false;
			}
		}
		CreateBackupAutotests(backupPath);
		Log.d(TAG, "backup time:" + (System.currentTimeMillis() - cur));
		return true;
	}

	/**
	 * Release the loaded structure, autotests and instruments of the project
	 */
	public boolean CleanupProjectsResources() {
		// After cleanup, the structure list and the autotest collection are null;
		// LoadProjectStructureObjects must run before they are used again.
		if (_baseStructureList != null) {
			_baseStructureList.clear();
			_baseStructureList = null;
		}
		if (customAutotestEntries != null) {
			customAutotestEntries.clear();
			customAutotestEntries = null;
		}
		// _usedInstruments is static, so clearing it affects every project instance, not only this
		// one.
		StructureObjectWriter._usedInstruments.clear();
		_instrumentGuIdHash.clear();
		return true;
	}

	/**
	 * EXport project as it is now on the phone
	 * @return
	 */
	public MesmExportStatus ExportJsonProject(boolean export_nodes_without_autotest_selected) {
		// The JSON files are written into the project's own directory, where the zip export picks
		// them up.
		File jsonExportStructure = new File(StorageUtils.createDirectory(this.savingDirectory.getAbsolutePath() + "/"));
		File jsonStructureFile = new File(jsonExportStructure + "/StrucutureExport.json");
		File jsonInstrumentFile = new File(jsonExportStructure + "/InstrumentsExport.json");
		MesmExportStatus exportJsonStatus;
		try {
			exportJsonStatus = StructureObjectWriter.WriteToJson(jsonStructureFile, jsonInstrumentFile, _baseStructureList, export_nodes_without_autotest_selected);
			// The static _usedInstruments is cleared on both the success and failure paths, so the
			// next export starts empty.
			StructureObjectWriter._usedInstruments.clear();
		} catch (Exception e) {
			e.printStackTrace();
			StructureObjectWriter._usedInstruments.clear();
			exportJsonStatus = new MesmExportStatus(false, "Unknown error");
		}
		return exportJsonStatus;
	}

	/**
	 * Load list of StructureObject foor this Project
	 */
	public void LoadProjectStructureObjects() throws PADFParseException {
		LoadProjectStructureObjects(true);
	}

	/**
	 * Load structure objects with limited parameter loading.
	 */
	public void LoadProjectStructureObjectsParameter(int baseObjectId)
	{
		// A new project has no padf file yet.
		if (_isNew) return;
		_baseStructureList = BaseStructureParser.ParseSavedXmlLimitParameterLoad(_projectsPadfFile, baseObjectId);
	}

	public void addInstrument(StructureInstrument instrument) {
		if(instrument==null) return;
		// The first instrument registered for a guid is kept, and later ones with the same guid
		// are ignored.
		if (!_instrumentGuIdHash.containsKey(instrument.getGuId())) {
			_instrumentGuIdHash.put(instrument.getGuId(), instrument);
		}
	}

	/**
	 * Copies autotest from path into GUI folder, creating new entry to custom autotests.
	 *
	 * @param partialPath COULD BE ONLY FILENAME!!!
	 */
	public AutotestEntries copyAutotest(String partialPath, StructureObject currentObj) {
		AutotestEntries at = null;
		// Null or empty means the node has no autotest, and null is returned.
		if (partialPath == null || partialPath.isEmpty()) {
			return at; // if there is no autotest set to this node
		}
		try {
			at = AutotestEntries.load(partialPath);
		} catch (XmlPullParserException exception) {
			exception.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
		}

		// If loading failed, the node is left unchanged and null is returned.
		if (at != null) {
			// The autotest takes the node's guid, which is also the value the node stores to find
			// it.
			at.guid = currentObj.getGuId(); // update autotest new GUid next to node
			this.customAutotestEntries.add(at);
			currentObj.setStructureAutotest(at.guid); //Set to node the GUID of the autotest
		}

		return at;
	}

	/**
	 * When creating new sequence, copy existing pics to padf projects /docs/ folder
	 * Must be called, before we create parameter, else we wont have new attachment file names.
	 *
	 * @param newObj currently edited/added node
	 */
	public void copyNodesAttachments(StructureObject newObj) {
		// The node's attachment list is updated in place. An entry whose copy fails keeps its old
		// path.
		List<String> attachmentFileNamesOld = newObj.getFileAttachments();
		String padfDatasourceFilePath = get_projectsPadfFile().getAbsolutePath();
		int lastSlashIndex = padfDatasourceFilePath.lastIndexOf(File.separator);
		String padfProjectDirectory = padfDatasourceFilePath.substring(0, lastSlashIndex); // location where DataSource.padf is
		String attachmentsFolderAbsoluteDir = getAbsolutPathAttachmentsFolder(); // docs is inside the padf project location folder
		String attachemntsFolderName = getAttachmentsFolderName(); // eg: "docs"

		//for each path
		for (int z = 0; z < attachmentFileNamesOld.size(); z++) {
			String attachmentFilePathOld = attachmentFileNamesOld.get(z);
			String extension = null;
			int dotIndex = attachmentFilePathOld.lastIndexOf('.');
			if (dotIndex != -1) {
				extension = attachmentFilePathOld.substring(dotIndex);
			}
			String newAttachmentName = PADFAttachemntsHelpers.getAttachmentFilenameCopy(newObj, z, extension);

			// Stored attachment paths start with a separator and are relative to the directory
			// holding the padf file, e.g. "/docs/a.jpg".
			String oldAttachmentAbsolutePath = padfProjectDirectory + attachmentFilePathOld;
			File oldAttachmentFile = new File(oldAttachmentAbsolutePath);
			File newAttachmentFile = new File(attachmentsFolderAbsoluteDir + "/" + newAttachmentName);
			try {
				MimeTypes.copyFile(oldAttachmentFile, newAttachmentFile);
				String newAttachmentRelativePath = "/" + attachemntsFolderName + "/" + newAttachmentName;
				attachmentFileNamesOld.set(z, newAttachmentRelativePath);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same as above, but allows specifying a different project as the source, for copying attachments
	 *
	 * @param newObj
	 * @param otherProjectPath
	 */
	public void copyNodesAttachmentsFromOtherProject(StructureObject newObj, String otherProjectPath) {
		List<String> attachmentFileNamesOld = newObj.getFileAttachments();
		String attachmentsFolderAbsoluteDir = getAbsolutPathAttachmentsFolder(); // docs is inside the padf projects folder
		String attachemntsFolderName = getAttachmentsFolderName();

		//for each path
		for (int z = 0; z < attachmentFileNamesOld.size(); z++) {
			String attachmentFilePathOld = attachmentFileNamesOld.get(z);
			String extension = null;
			int dotIndex = attachmentFilePathOld.lastIndexOf('.');
			if (dotIndex != -1) {
				extension = attachmentFilePathOld.substring(dotIndex);
			}
			String newAttachmentName = PADFAttachemntsHelpers.getAttachmentFilenameCopy(newObj, z, extension);

			// Here a separator is added between the other project's path and the stored relative
			// path.
			String oldAttachmentAbsolutePath = otherProjectPath + "/" + attachmentFilePathOld;
			File oldAttachmentFile = new File(oldAttachmentAbsolutePath);
			File newTmpAttachmentFile = new File(attachmentsFolderAbsoluteDir);
			// This project's docs folder is created if missing.
			if (!newTmpAttachmentFile.exists()) {
				newTmpAttachmentFile.mkdirs();
			}
			File newAttachmentFile = new File(newTmpAttachmentFile, newAttachmentName);
			try {
				MimeTypes.copyFile(oldAttachmentFile, newAttachmentFile);
				String newAttachmentRelativePath = "/" + attachemntsFolderName + "/" + newAttachmentName;
				attachmentFileNamesOld.set(z, newAttachmentRelativePath);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Create PDF report of the loaded project in the reports directory
	 * @param companyForm
	 * @return
	 * @throws Exception
	 */
	public File createPDFReport(CompanyForm companyForm, Map<StatusEnum, String> statusStringList) throws Exception {
		String pathToReportDir = StorageUtils.getPath(InterLayerBase.getContext(), "AppData/Reports/", true);
		File padfReportFile = new File(pathToReportDir + "/" + this.getProjectName() + ".pdf");
		// The report gets a fresh PadfProjectInfo and Users rather than loaded ones. Null is
		// returned when the writer reports failure.
		if (PdfReportWriter.writeReport(padfReportFile, _baseStructureList, new PadfProjectInfo(), new Users(), this.getInstruments(), InterLayerBase.getContext(), companyForm, statusStringList)) {
			return padfReportFile;
		} else {
			return null;
		}
	}

	/**
	 * prepare instrument file that will be used by Patlink to import everything in the database
	 */
	public boolean createRawDataFromInstrumentFileForPatlink(RecordParser instrumentDataParser) throws PatlinkExportException {
		//Setup dummy instruments
		ResultDefinition rd6 = new ResultDefinition();
		// Dummy instrument for delta appliances with no recorded instrument; it supplies their
		// info row.
		rd6.setUnit("DeltaPAT");
		rd6.setLowLimit("86");
		rd6.setFormat("MI 3309");
		rd6.setHighLimit("01.01.1977");
		rd6.setNote("0");
		rd6.setDefaultValue("0");
		rd6.setComment("00000000");
		rd6.setHint("");
		rd6.setTag("");
		rd6.setLabel("");
		rd6.setId("");
		rd6.setSource("");
		rd6.setGroup("");
		StructureInstrument deltaInstrumentDummy = new StructureInstrument(rd6);

		// Dummy instrument for sigma appliances with no recorded instrument; it supplies their
		// info row.
		ResultDefinition rd2 = new ResultDefinition();
		rd2.setUnit("SigmaGT");
		rd2.setFormat("MI 3310");
		rd2.setLowLimit("22");
		rd2.setComment("00000000");
		rd2.setHighLimit("01-01-1977");
		rd2.setNote("1.00");
		rd2.setDefaultValue("0");
		rd2.setHint("");
		rd2.setTag("");
		rd2.setLabel("");
		rd2.setId("");
		rd2.setSource("");
		rd2.setGroup("");
		StructureInstrument sigmaInstrumentDummy = new StructureInstrument(rd2);

		//Key instrument guid (delta) or serial number (sigma), value stringBuilder
		Map<String, StringBuilder> deltaInstrumentSerialNumberPerAppliance = new LinkedHashMap<>();
		Map<String, StringBuilder> sigmaInstrumentSerialNumberPerAppliance = new LinkedHashMap<>();

		//Iterate top objects
		if (_baseStructureList == null) {
			return false;
		}
		for (StructureObject structureObject : _baseStructureList) {
			// Only top-level objects of the base list are checked here. Objects with any other
			// base object id are left out of the raw data files.
			if (structureObject.getBaseObjectId() == 42) {
				//Object is delta appliance.
				Map<String, StructureInstrument> usedInstrumentsHashMap = new LinkedHashMap<>();

				String rawValuesRowAppliance = structureObject.toRawDataFromInstrument(usedInstrumentsHashMap, instrumentDataParser);
				// More than one instrument aborts the whole export by exception. At this point no
				// files have been deleted or written.
				if (usedInstrumentsHashMap.size() > 1) {
					//Appliance used multiple delta instruments. unsupported now
					throw new PatlinkExportException("Multiple delta instruments in same appliance. ");
				}

				// After this insert the map always holds exactly one instrument. All delta
				// appliances without a recorded instrument share the dummy's guid, so they land in
				// one file.
				if (usedInstrumentsHashMap.size() == 0) {
					// No instrument recorded, use the dummy one
					usedInstrumentsHashMap.put(deltaInstrumentDummy.getSerialNumber(), deltaInstrumentDummy);
				}
				if (usedInstrumentsHashMap.size() == 1) {
					StructureInstrument oneAndOnlyInstrument = usedInstrumentsHashMap.values().iterator().next();

					String instrumentGuId = oneAndOnlyInstrument.getGuId();
					// The first appliance for an instrument starts its text with the instrument's
					// info row and then its own row, each followed by CRLF. Later appliances for
					// that instrument append their rows.
					if (!deltaInstrumentSerialNumberPerAppliance.containsKey(instrumentGuId)) {
						StringBuilder instrumentUnitsAndValuesStringBuilder = new StringBuilder();
						instrumentUnitsAndValuesStringBuilder.append(oneAndOnlyInstrument.toRawDataFromInstrumentDelta()); //info row 1
						instrumentUnitsAndValuesStringBuilder.append("\r\n");

						instrumentUnitsAndValuesStringBuilder.append(rawValuesRowAppliance);
						instrumentUnitsAndValuesStringBuilder.append("\r\n");

						// Add new appliance with used instrument
						deltaInstrumentSerialNumberPerAppliance.put(instrumentGuId, instrumentUnitsAndValuesStringBuilder);
					} else {
						//Add measured rows for same instrument appliance
						StringBuilder stringBuilder = deltaInstrumentSerialNumberPerAppliance.get(instrumentGuId);
						if (stringBuilder == null) {
							throw new PatlinkExportException("Instrument missing in database.");
						}
						stringBuilder.append(rawValuesRowAppliance);
					}
				}
			} else if (structureObject.getBaseObjectId() == 54) {
				//Same for sigma appliances
				Map<String, StructureInstrument> usedInstrumentsHashMap = new LinkedHashMap<>();

				String rawValuesRowAppliance = structureObject.toRawDataFromInstrument(usedInstrumentsHashMap, instrumentDataParser);
				if (usedInstrumentsHashMap.size() > 1) {
					//Appliance used multiple sigma instruments. unsupported now
					throw new PatlinkExportException("Multiple sigma instruments in same appliance. ");
				}

				if (usedInstrumentsHashMap.size() == 0) {
					// No instrument recorded, use the dummy one
					usedInstrumentsHashMap.put(sigmaInstrumentDummy.getSerialNumber(), sigmaInstrumentDummy);
				}

				// Sigma instruments are keyed by serial number
				if (usedInstrumentsHashMap.size() == 1) {
					// Sigma appliances without a recorded instrument share the dummy's serial
					// number and end up in one file. Two instruments with equal serial numbers
					// also share one file.
					StructureInstrument oneAndOnlyInstrument = usedInstrumentsHashMap.values().iterator().next();
					String serialNumber = oneAndOnlyInstrument.getSerialNumber();
					if (!sigmaInstrumentSerialNumberPerAppliance.containsKey(serialNumber)) {
						StringBuilder instrumentUnitsAndValuesStringBuilder = new StringBuilder();
						instrumentUnitsAndValuesStringBuilder.append(oneAndOnlyInstrument.toRawDataFromInstrumentSigma()); //info row 1
						instrumentUnitsAndValuesStringBuilder.append("\r\n");

						instrumentUnitsAndValuesStringBuilder.append(rawValuesRowAppliance);
						instrumentUnitsAndValuesStringBuilder.append("\r\n");

						// Add new appliance with used instrument
						sigmaInstrumentSerialNumberPerAppliance.put(serialNumber, instrumentUnitsAndValuesStringBuilder);
					} else {
						//Add measured rows for same instrument appliance
						StringBuilder stringBuilder = sigmaInstrumentSerialNumberPerAppliance.get(serialNumber);
						if (stringBuilder == null) {
							throw new PatlinkExportException("Instrument missing in database.");
						}
						stringBuilder.append(rawValuesRowAppliance);
					}
				}

			}
		}

		//Delete ALL through format: //rawInstrumentData_1.txt, rawInstrumentData_2.txt etc
		List<File> allDeltaRecordFiles = (List<File>) StorageUtils.listFiles(new String[]{"txt", ""}, this.savingDirectory.getAbsolutePath() + "/", false);
		for (File file : allDeltaRecordFiles) {
			if (file.getName().startsWith("rawInstrumentData")) {
				file.delete();
			}
		}
		//Write new ones instead
		int indexer = 0;
		// File numbers follow the LinkedHashMap's insertion order, which is the order in which
		// instruments first appear among top-level objects. Instruments A, B, A give
		// rawInstrumentData_0 for A and _1 for B.
		for (HashMap.Entry<String, StringBuilder> entry : deltaInstrumentSerialNumberPerAppliance.entrySet()) {
			//ProjectDir/rawInstrumentData_0.txt
			File rawInstrumentDataFile = new File(this.savingDirectory.getAbsolutePath() + "//rawInstrumentData_" + indexer + PATLINK_EXPORT_FILE_ENDING);
			StringBuilder value = entry.getValue();
			try {
				StorageUtils.writeToFile(rawInstrumentDataFile, value.toString());
			} catch (Exception e) {
				Log.e(TAG, String.format("Write to Delta export file failed: %s", e.getMessage()));
				// A write failure returns false after the old files were deleted and earlier new
				// files were written.
				return false;
			}
			indexer++;
		}

		//Repeat now for sigma
		indexer = 0;
		for (HashMap.Entry<String, StringBuilder> entry : sigmaInstrumentSerialNumberPerAppliance.entrySet()) {
			File rawInstrumentDataFile = new File(this.savingDirectory.getAbsolutePath() + "//rawInstrumentDataSigma_" + indexer + PATLINK_EXPORT_FILE_ENDING);
			StringBuilder value = entry.getValue();
			try {
				StorageUtils.writeToFile(rawInstrumentDataFile, value.toString());
			} catch (Exception e) {
				Log.e(TAG, String.format("Write to Sigma export file failed: %s", e.getMessage()));
				return false;
			}
			indexer++;
		}

		return true;
	}

	/**
	 * Deletes the project with all it's contents.
	 *
	 * @return
	 */
	public boolean deleteTheProject() {
		boolean sucess = true;
		// Without a directory there is nothing to delete.
		if (this.savingDirectory == null) {
			return false;
		}
		try {
			StorageUtils.deleteDirectory(this.savingDirectory);
		} catch (Exception e) {
			sucess = false;
			Log.e(TAG, String.format("Deleting project failed: " + e));
		}
		return sucess;
	}

	/**
	 * Export project as json+zip and returns zipfile
	 * if File is set, just zip it there and dont export it to the export folder
	 *
	 * @param overrideExportDir
	 * @return
	 */
	public MesmExportStatus exportJsonToZipFile(File overrideExportDir, boolean export_nodes_without_autotest_selected) {
		// Get export content:
		MesmExportStatus jsonParse = this.ExportJsonProject(export_nodes_without_autotest_selected);

		//Create zip file name
		File exportLocationDir;
		String zipName;

		if (overrideExportDir != null) {
			//Export files to custom dir
			exportLocationDir = overrideExportDir;


			// if overriding path, don't check for good name
			String projName = this.projectPadfFileName;
			// With an override directory the name comes from the padf file, so a project using the
			// default file name is zipped as "DataSource.apx". No existing file is checked.
			String[] splitedName = projName.split("\\.");
			projName = splitedName[0];

			zipName = projName + BaseStructureProject.PROJECT_EXPORT_MESM_FILE_EXTENSION;
		} else {
			//Export files to default folder
			exportLocationDir = new File(StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.EXPORT_DIRECTORY + "/", true));

			String projectName = getProjectName();
			zipName = projectName + BaseStructureProject.PROJECT_EXPORT_MESM_FILE_EXTENSION;

			//Create new names until we find unused
			int i = 1;
			File exportFile = new File(exportLocationDir, zipName);
			// For example, if "Shop.apx" is taken, "Shop_1.apx" is tried, then "Shop_2.apx".
			while (StorageUtils.exists(exportFile)) {
				zipName = projectName + "_" + i + BaseStructureProject.PROJECT_EXPORT_MESM_FILE_EXTENSION;
				i++;
				exportFile = new File(exportLocationDir, zipName);
			}
		}

		//Zip files
		ZipPadf.ZipFilesPattern(this.savingDirectory, exportLocationDir, zipName, BaseStructureProject.PROJECT_MESM_FILE_EXTENSION);
		// The export file is set even when the JSON step reported an error.
		jsonParse.setExportFile(new File(exportLocationDir, zipName));
		return jsonParse;
	}

	/**
	 * Export project as padf+zip and return zip file where it has been put
	 * if File is set, just zip it there and dont export it to the export folder
	 *
	 * @param overrideExportDir
	 * @return
	 */
	public File exportProjectToZipFile(File overrideExportDir, RecordParser instrumentDataParser, boolean export_nodes_without_autotest_selected, String exportType) throws
		IOException,
		PatlinkExportException {
		//Prepare patlink txt file with instrument raw data
		this.createRawDataFromInstrumentFileForPatlink(instrumentDataParser);
		//Export padf and xml(json) files to zip file
		this.ExportJsonProject(export_nodes_without_autotest_selected);

		//Create zip file
		File exportLocationDir;
		String zipName;

		String projectName;
		//Check if export file is overrided
		if (overrideExportDir != null) {
			//Export files to custom dir
			exportLocationDir = overrideExportDir;
			projectName = getProjectName();
		} else {
			//Export files to default folder
			exportLocationDir = new File(StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.EXPORT_DIRECTORY + "/", true));

			String originalProjectName = projectName = getProjectName();

			//Create new names until we find unused
			int i = 1;
			File exportFile = new File(exportLocationDir, projectName);
			while (StorageUtils.exists(exportFile)) {
				projectName = originalProjectName + "_" + i;
				i++;
				exportFile = new File(exportLocationDir, projectName);
			}
		}

		// For example "Shop.padfx", or "Shop_patlink.padfx" for a Patlink export.
		zipName = projectName + BaseStructureProject.PROJECT_EXPORT_FILE_EXTENSION;
		if (exportType.equals(PROJECT_EXPORT_TYPE_PATLINK)) {
			zipName = projectName + "_patlink" + BaseStructureProject.PROJECT_EXPORT_FILE_EXTENSION;
		}

		//Zip files
		try {
			// The whole project directory is zipped, including the raw data and JSON files written
			// above.
			ZipPadf.ZipFiles(this.savingDirectory, exportLocationDir, zipName);
		} catch (IOException ex) {
			throw ex;
		}
		return new File(exportLocationDir, zipName);
	}

	public String getAbsolutPathAttachmentsFolder() { // docs folder next to the padf file
		return _projectsPadfFile.getParent() + "/" + getAttachmentsFolderName();
	}

	public String getAttachmentsFolderName() {
		return PROJECT_ATTACHMENTS_FOLDER_NAME;
	}

	/**
	 * Search instruments hash list. If it does not find the instrument, add copies of hashed instruments with
	 * the same serial number under the requested guid.
	 *
	 * @param instrGuid
	 */
	public StructureInstrument getInstrument(String instrGuid) {
		if (instrGuid == null) return null;
		if (!_instrumentGuIdHash.containsKey(instrGuid)) {
			// A guid with at least four dash-separated parts is matched by its first part against
			// serial numbers. For example, "S1-a-b-c" matches cached instruments with serial
			// number "S1", and each match is copied under the requested guid.
			String[] instrGunSplit = instrGuid.split("-");
			List<StructureInstrument> usedInstruments = new ArrayList<>();

			if(instrGunSplit.length >=4) {
				for (StructureInstrument existingValue : _instrumentGuIdHash.values()) {
					if (instrGunSplit[0].equals(existingValue.getSerialNumber())) {
						usedInstruments.add(new StructureInstrument(existingValue, instrGuid));
					}
				}
			}

			// Every copy is stored under the same requested guid, so when several cached
			// instruments share the serial number only the last one stays.
			for (StructureInstrument i : usedInstruments) {
				_instrumentGuIdHash.put(i.getGuId(), i);
			}
		}
		else{
			// For a cached guid, the entry is replaced by InterLayerBase's last instrument when
			// that one carries the same guid.
			StructureInstrument instrument = InterLayerBase.getLastInstrument();
			if (instrument != null) {
				if (instrument.getGuId().equals(instrGuid)) {
					_instrumentGuIdHash.put(instrument.getGuId(), instrument);
				}
			}
		}
		// Null when the guid is not cached and no serial number matched.
		return _instrumentGuIdHash.get(instrGuid);
	}

	public StructureInstrument getInstrumentFromHash(StructureInstrument itemFromNode){
		if (_instrumentGuIdHash.containsKey(itemFromNode.getGuId())) {
			return _instrumentGuIdHash.get(itemFromNode.getGuId());
		}
		return null;
	}

	public String getAbsolutePath() {
		// directory containing the project's padf file
		return this._projectsPadfFile.getParentFile().getAbsolutePath();
	}

	/**
	 * Returns all hashed instruments of this project
	 *
	 * @return
	 */
	public List<StructureInstrument> getInstruments() {
		// Builds a new list on each call; its order follows the hash map and is not defined.
		List<StructureInstrument> items = new ArrayList<StructureInstrument>(0);
		for (StructureInstrument value : _instrumentGuIdHash.values()) {
			items.add(value);
		}
		return items;
	}

	public boolean get_projectHasChanged() {
		return _projectHasChanged;
	}

	public void set_projectHasChanged(boolean value) {
		_projectHasChanged = value;
	}

	public StructureObjects get_baseStructureList() {
		return _baseStructureList;
	}

	///Check if the padf file has the default name, so the project name comes from the directory
	public boolean isDirectoryBasedProjectName() {
		return (projectPadfFileName.equals(DATA_SOURCE_PADF_DEFAULT_NAME));
	}

	public boolean isLoaded() {
		return this._isLoaded;
	}

	public boolean isNew() {
		return _isNew;
	}

	/**
	 * Project name is generated from padfFile name or, if the padf file has the default name, from the directory name
	 *
	 * @return
	 */
	public String getProjectName() {
		// Only the text before the first dot counts. "Shop.padf" gives "Shop"; with
		// "DataSource.padf" in directory "Shop.v2" the name is also "Shop".
		if (projectPadfFileName.equals(DATA_SOURCE_PADF_DEFAULT_NAME)) {
			String projDirName = savingDirectory.getName();
			String[] splitName = projDirName.split("\\.");
			return splitName[0];
		} else {
			String splitedName = projectPadfFileName;
			String[] splitedStrings = splitedName.split("\\.");
			return splitedStrings[0];
		}
	}

	public String getProjectPadfFileName() {
		return projectPadfFileName;
	}

	/**
	 * Parses JSON files to obtain project JSON structure
	 *
	 * @throws FileNotFoundException
	 */
	public StructureObject loadJson() throws FileNotFoundException {
		if (savingDirectory == null) {
			return null;
		}
		this.jsonExportFile = new File(this.savingDirectory, "StrucutureExport.json");
		Gson customGsonParser;
		// These are java.lang.reflect.Modifier flags: 8 static, 128 transient, 64 volatile. Gson
		// skips fields carrying any of them.
		customGsonParser = (new GsonBuilder()).excludeFieldsWithModifiers(8, 128, 64).create();
		JsonReader jsonReader;
		jsonReader = new JsonReader(new FileReader(this.jsonExportFile));

		// Read StructureObjects
		StructureObjects tmpStructureList = new StructureObjects();
		try {
			JsonData[] sfArray = customGsonParser.fromJson(jsonReader, JsonData[].class);

			for (int n = 0; n < sfArray.length; n++) {
				JsonData currItem = sfArray[n];
				StructureObject newCreateObj = new StructureObject(currItem.guid, currItem.name);

				newCreateObj.setName(currItem.name);
				newCreateObj.setParentId(currItem.parentId);
				tmpStructureList.add(newCreateObj);

				for (LinkedTreeMap currSp : currItem.structureParameters) {
					// Gson reads untyped JSON numbers as Double, so an id arrives as e.g. "5.0";
					// it is parsed as a double and cast to int (5).
					double id_1 = Double.parseDouble(currSp.get("Id").toString());
					String value_1 = currSp.get("V").toString();
					StructureParameter newCreatedSP = new StructureParameter((int) id_1);
					newCreatedSP.setValue(DataValue.CreateDataValue(value_1, false));
					// The parameter list is created when the first parameter arrives.
					if (newCreateObj.getStructureParameters() == null) {
						newCreateObj.overrideStructureParameters(new StructureParameters());
					}
					newCreateObj.getStructureParameters().add(newCreatedSP);
				}

				for (LinkedTreeMap currSm : currItem.structureMeasurements) {
					String guid = currSm.get("guid").toString();
					double baseObjectId = Double.parseDouble(currSm.get("baseObjectId").toString());
					String structureInstrumentGuId = currSm.get("structureInstrumentGuId").toString();
					String oldRawStr = currSm.get("oldRawString").toString();
					StructureMeasurementObject newSmObj = new StructureMeasurementObject(guid, (int) baseObjectId);
					newCreateObj.getStructureMeasurements().add(newSmObj);
					newSmObj.setOldRawString(oldRawStr);
					newSmObj.setStructureInstrumentGuId(structureInstrumentGuId);
				}
			}
		} catch (JsonIOException ex) {
			ex.printStackTrace();
		} catch (JsonSyntaxException ex) {
			ex.printStackTrace();
		}
		// Links objects by parent id, so it must run after all of them are in the list.
		tmpStructureList.ConnectObjects();

		// return anchor node
		return (StructureObject) tmpStructureList.getAnchorNodes().get(0);
	}

	/**
	 * Finds and removes object by guid.
	 *
	 * @param treeGuid
	 * @return
	 */
	public boolean removeStructureObjectById(String treeGuid) {
		// Also requires the structure list to be loaded.
		if (savingDirectory == null) {
			return false;
		}

		ArrayList<StructureObject> top_list = this.get_baseStructureList();
		for (StructureObject i : top_list) {
			if (findAndDelete(treeGuid, i)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Rename directory. Return if renamed successfully. Do not change this name if unable to change.
	 *
	 * @return
	 */
	public boolean renameProject(String new_project_name) {
		// Doesn't do import/export nor propagate the logic to subjects

		// rename folder of current project
		File orig_dir = this.getSavingDirectory();
		// Only the directory is renamed, within the same parent. This instance's paths still name
		// the old directory afterwards.
		File new_dir = new File(orig_dir.getParentFile(), new_project_name);
		return orig_dir.renameTo(new_dir);
	}

	/**
	 * Save currently used autotests to a file in project path.
	 *
	 * @return
	 */
	public boolean saveCustomAutotestsUsed() {
		// The file is written only when there is at least one entry. Otherwise any existing file
		// is left as is and true is returned.
		File destFile = new File(this.getSavingDirectory() + "/" + BaseStructureProject.USED_AUTOTESTS_FILENAME);

		try {
			if (customAutotestEntries != null && customAutotestEntries.getEntries().size() > 0) {
				return AutotestWriter.write(destFile, customAutotestEntries);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Error saving used autotests file");
			return false;
		}
		return true;
	}

	/**
	 * Write changes to disk when project is edited but not yet saved
	 */
	public boolean saveProject() {
		// if project is newly created and data is saved for the first time,
		// it must be persisted first (in a new directory and padf file)
		if (_isNew) {
			// On the first save the project directory is created and the padf path is rebuilt from
			// projectPadfFileName.
			File tmpDir = new File(StorageUtils.createDirectory(this.savingDirectory.getAbsolutePath() + "/"));
			this._projectsPadfFile = new File(tmpDir + "/" + this.projectPadfFileName);
			_isNew = false;
		}

		if (_projectsPadfFile == null)
			return false;

		//Backup before save
		if (this.create_backup) {
			// The backup is taken before writing, so it holds the previously saved state. Its
			// outcome does not stop the save. On a first save the padf file does not exist yet, so
			// only autotests are backed up.
			this.CreateBackupCopy(_projectsPadfFile);
		}

		if (StructureObjectWriter.WriteDataToPadfDirect(_projectsPadfFile, _baseStructureList) == false) {
			return false;
		}

		// A failure here returns false after the padf file is already written.
		if (saveCustomAutotestsUsed() == false) {
			return false;
		}

		return true;
	}

	/**
	 * Saves StructureObjects of this project into the directory of the given project
	 * and copies the other project files there.
	 */
	public boolean saveProjectAs(BaseStructureProject newProject) {
		boolean sucess = true;
		File newProjectDir = null;
		File newProjectSource = null;
		//Create destination directory
		try {
			newProjectDir = new File(StorageUtils.createDirectory(newProject.getSavingDirectory().getAbsolutePath()));
			newProjectSource = new File(newProjectDir + "/" + newProject.projectPadfFileName);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "Error creating project dir" + ex.getMessage());
		}

		//Create new padf file
		try {
			newProjectSource.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "couldnt create file WTF!!! ");
		}
		if (!newProjectSource.exists()) {
			Log.e(TAG, "couldnt create file WTF!!! ");
		}

		if (StructureObjectWriter.WriteDataToPadf(newProjectSource, this._baseStructureList) == false) {
			return false;
		}

		// Autotests are written into this project's directory before the copy loop, so the fresh
		// UsedAutotests.xml is the one copied to the new directory.
		if (saveCustomAutotestsUsed() == false) {
			return false;
		}

		//Copy contents of the old directory
		File[] filesToCopy = this.getSavingDirectory().listFiles();

		for (File f : filesToCopy) {
			try {
				if (f.isDirectory()) {
					MimeTypes.copyRecursively(f, new File(newProjectDir + "/" + f.getName()));//new folder name
				} else {
					//If file is .padf, do not copy it
					File newFileInFolderCopy = new File(newProjectDir + "/" + f.getName()); //new file name
					// The .padf file was already written fresh above, so skipping it keeps this
					// loop from overwriting it with this project's old file.
					if (!f.getName().endsWith(PROJECT_FILE_EXTENSION)) {
						MimeTypes.copyFile(f, newFileInFolderCopy); //copy file
					}
				}
			} catch (IOException exception) {
				sucess = false;
				Log.e(TAG, "Error copying projects folders dir");
			}
		}
		return sucess;
	}

	public StructureObjects set_baseStructureList(StructureObjects n) {
		_baseStructureList = n;
		return _baseStructureList;
	}

	public File get_projectsPadfFile() {
		return _projectsPadfFile;
	}

	public File getSavingDirectory() {
		return savingDirectory;
	}

	public String get_GuId() {
		return _guid;
	}

	@Override
	public String toString() {
		return this.projectPadfFileName + "   ------->   [" + get_GuId() + "]";
	}

	/**
	 * Loads the StructureObjects of the project and, if requested, the custom autotests used by it.
	 *
	 * @param loadCustomAutotests
	 */
	public void LoadProjectStructureObjects(boolean loadCustomAutotests) throws PADFParseException {
		// A new project has no file to parse, so it stays not loaded.
		if (_isNew) return;
		//Load list
		_baseStructureList = BaseStructureParser.ParseSavedXml(_projectsPadfFile, this);
		//Load custom autotests if used any
		File usedAutotestsFile = new File(this._projectsPadfFile.getParent() + "/" + BaseStructureProject.USED_AUTOTESTS_FILENAME);
		if (loadCustomAutotests && usedAutotestsFile.exists()) {
			// A parse failure is only logged, and the project still counts as loaded.
			if (AutotestParser.parse(usedAutotestsFile, this.customAutotestEntries)) {
				Log.d(TAG, "UsedAutotests parse successful.");
			} else {
				Log.d(TAG, "UsedAutotests parse FAILED.");
			}
		}
		this._isLoaded = true;
	}
}
