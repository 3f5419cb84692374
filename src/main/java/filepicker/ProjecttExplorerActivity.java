/*
 * Lets the user pick projects, compressed project archives, autotest files, parameter-list CSV
 * files or licence files from storage, and hands the choice back to the caller as an activity
 * result. Each onResume runs initialize: initViews reads the first recognised intent extra to set
 * mode and requestCode, then reloadProjectList fills the list for that mode with a freshly built
 * adapter. Taps are routed by requestCode and mode to a result intent plus finish, to directory
 * navigation, or to filling the save-name field. Long presses select a project and open a
 * rename/delete action mode, and these handlers read and reset the shared list, adapter and
 * selection fields.
 */
package filepicker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;

import app.autotest.AutotestUtils;
import app.dialog2.MessageDialogFragment;
import prireria.AutotestListAdapter;
import prireria.FileEntry;
import prireria.FileIconAdapter;
import prireria.FileKind;
import prireria.FileListAdapter;
import prireria.ProjectListAdapter;
import app.fileimport.ImportFileLister;
import app.bluetooth3.LicenseFileLister;
import androidx.core.app.NavUtils;
import projectcomparators.ProjectDateNewestComparator;
import projectcomparators.ProjectDateOldestComparator;
import projectcomparators.ProjectNameAscComparator;
import projectcomparators.ProjectNameDescComparator;
import storage.StorageUtils;
import app.util.Dialogs;

public class ProjecttExplorerActivity extends AppCompatActivity {

	/**
	 * The single list view reused by every mode; reloadProjectList and the load methods swap its
	 * adapter rather than adding views.
	 */
	public ListView listView;
	public ProjectListAdapter projectAdapter;
	public FileListAdapter compressedProjectAdapter;
	public AutotestListAdapter paramListAdapter;
	public FileIconAdapter fileAdapter;
	/**
	 * Raw lists shared between loading and click handling: projects holds BaseStructureProject
	 * items for the project and backup modes, while compressedEntries and fileEntries hold
	 * FileEntry rows whose index 0 is always the UP row.
	 */
	public List projects, compressedEntries, fileEntries;
	public TextView pathView;
	public ActionMode actionMode;
	/**
	 * Set by a long press and cleared after a rename or delete attempt; renameProject and the
	 * delete confirmation both require it to be non-null when they run.
	 */
	public BaseStructureProject selectedProject;
	public File selectedFile;

	public EditText saveFilenameEdit = null;
	public OpenMode mode;
	public String exportType;
	public List exportFiles;
	/**
	 * Stays -10 until initViews copies the value of the matching intent extra; the click, menu and
	 * save logic all branch on it.
	 */
	public int requestCode = -10;
	/**
	 * Keys under which onCompressedEntryClick and the 10008 click branch put their results in the
	 * returned intent.
	 */
	public static String EXTRA_ZIPPED_PROJECT = "zippedProject";
	public static String EXTRA_ZIPPED_PROJECT_DIR = "zippedProjectDir";
	public static String EXTRA_PROJECT_POSITION = "ProjectPositionInListOfProjects";

	/**
	 * Filled only in IMPORT_AUTOTESTS mode and indexed by the 10008 click branch.
	 */
	public List projectCandidates;
	public List licenceFiles;
	/**
	 * Lists of strings that the 10010 and 10011 click branches join onto the import directory
	 * path.
	 */
	public List parameterLists;


	/**
	 * Alert dialog to rename project
	 */
	public void showRenameDialog(String currentName) {
		// Side padding keeps the edit field inset from the dialog edges.
		LinearLayout layout = new LinearLayout(ProjecttExplorerActivity.this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setPadding(30, 0, 30, 0);

		final EditText editText = new EditText(ProjecttExplorerActivity.this);
		// Clearing and then appending sends the current name through the same path as typed text,
		// after which the filename filter is attached.
		editText.setText("");
		editText.append(currentName);
		// Stops '/' and '?' from being typed into the new name.
		editText.setFilters(new InputFilter[] {createFilenameFilter(editText)});
		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProjecttExplorerActivity.this);
		alertDialog.setTitle(R.string.change_filename);
		layout.addView(editText);

		alertDialog.setView(layout);
		alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Renaming happens only on OK; Cancel leaves selectedProject set until the next
				// selection or action.
				renameProject(editText.getText().toString());
			}
		});

		alertDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		final AlertDialog dialog = alertDialog.create();
		dialog.show();
	}

	/**
	 * Builds FileEntry rows from raw File objects, keeping only existing files and directories,
	 * then puts an UP row for the current path at the top. For path /a/b the UP row holds
	 * File("/a/b"), and onFileEntryClick lists its parent /a when that row is tapped.
	 */
	public final void loadFileEntries(List entries, String path) {

		fileEntries = new ArrayList();
		for(Object entry: entries){
			// The cast assumes every entry is a File; an entry that is neither file nor directory,
			// such as a path that no longer exists, gets no row.
			if(((File) entry).isFile()){
				fileEntries.add(new FileEntry((File) entry, FileKind.FILE));
			}
			if(((File) entry).isDirectory()){
				fileEntries.add(new FileEntry((File) entry, FileKind.DIR));
			}
		}
		// Inserted after the loop so it always sits at index 0, keeping list positions aligned
		// with fileEntries.
		fileEntries.add(0, new FileEntry(new File(path), FileKind.UP));
		pathView.setText(path);
		fileAdapter = new FileIconAdapter(this, R.layout.row_listview_activity_instrument_file_list, fileEntries);
		// A new adapter per load drops any earlier selection highlight.
		listView.setAdapter(fileAdapter);

	}


	/**
	 * Same row building as loadFileEntries, but fills compressedEntries and shows them with a
	 * FileListAdapter; onCompressedEntryClick reads positions from this list.
	 */
	public final void loadCompressedEntries(List entries, String path) {

		compressedEntries = new ArrayList();
		for(Object entry: entries){
			if(((File) entry).isFile()){
				compressedEntries.add(new FileEntry((File) entry, FileKind.FILE));
			}
			if(((File) entry).isDirectory()){
				compressedEntries.add(new FileEntry((File) entry, FileKind.DIR));
			}
		}
		compressedEntries.add(0, new FileEntry(new File(path), FileKind.UP));
		pathView.setText(path);
		compressedProjectAdapter = new FileListAdapter(this, R.layout.row_listview_activity_instrument_file_list, compressedEntries);
		listView.setAdapter(compressedProjectAdapter);

	}

	/**
	 * Renames the selected project, either directory based or in the old format
	 */
	public final boolean renameProject(String newName) {

		// Requires selectedProject to be non-null; directory-based projects rename themselves,
		// while older ones go through the static renameOldFormatProject helper.
		Boolean result;

		if (selectedProject.isDirectoryBasedProjectName()) {
			result = selectedProject.renameProject(newName);
			if (!result) {
				Log.e("aMESM>ProjectExplorer", "Error renaming project");
			}
		} else {
			result = BaseStructureProject.renameOldFormatProject(newName, selectedProject);
		}

		// Cleared whether or not the rename worked, so a second rename needs a new long press.
		selectedProject = null;

		if (result) {
			// On success the list is rebuilt from disk so the new name shows and positions match
			// the refreshed projects list.
			reloadProjectList();
			return true;
		} else {
			showAlert(getResources().getString(R.string.application_file_write_filename_cannot_be_renamed));
			return false;
		}

	}

	/**
	 * Rebuilds the list for the current mode; mode must already be set by initViews, since
	 * switching on a null enum throws a NullPointerException.
	 */
	public final void reloadProjectList() {
		switch (mode) {
			case PROJECT:
				File projectDir = new File(StorageUtils.getStoragePath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, false));
				projects = InterLayerBase.getAvailableProjects(projectDir);
				pathView.setText(projectDir.getAbsolutePath());
				projectAdapter = new ProjectListAdapter(this, R.layout.row_listview_activity_instrument_file_list, projects);
				// Project lists start in newest-first order; the sort menu can reorder them later.
				projectAdapter.sort(new ProjectDateNewestComparator());
				listView.setAdapter(projectAdapter);
				break;
			case EXPORT:
				// EXPORT loads nothing, so the previous adapter stays in place.
				break;
			case IMPORT_PROJECT:
				// get list of compressed projects
				String exportDir = StorageUtils.getStoragePath(InterLayerBase.getContext(), InterLayerBase.IMPORT_DIRECTORY, true);
				File rootDir = StorageUtils.getStorageDirectory(InterLayerBase.getContext(), InterLayerBase.IMPORT_DIRECTORY, true);
				List availableDis = InterLayerBase.getAvailableCompressedProjectsInDir(rootDir);
				loadCompressedEntries(availableDis, exportDir);
				break;
			case SELECT_PROJECT_TO_BACKUP:
				// Loads the same project list as PROJECT mode; the difference lies in the click
				// handling for request code 10012.
				projectDir = new File(StorageUtils.getStoragePath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, false));
				projects = InterLayerBase.getAvailableProjects(projectDir);
				pathView.setText(projectDir.getAbsolutePath());
				projectAdapter = new ProjectListAdapter(this, R.layout.row_listview_activity_instrument_file_list, projects);
				projectAdapter.sort(new ProjectDateNewestComparator());
				listView.setAdapter(projectAdapter);
				break;
			case IMPORT_AUTOTESTS:

				// Kept in projectCandidates rather than projects, so long presses, which read
				// projects, do not select from this list.
				projectCandidates = AutotestUtils.loadOpenProjects();


				projectAdapter = new ProjectListAdapter(this, R.layout.row_listview_activity_instrument_file_list, projectCandidates);
				listView.setAdapter(projectAdapter);
				break;
			case IMPORT_AUTOTESTS_FROM_FILE:

				File autotestDir = new File(StorageUtils.getStoragePath(InterLayerBase.getContext(), InterLayerBase.IMPORT_DIRECTORY, false));
				List entries = AutotestUtils.listAutotestDirs(autotestDir);
				// The UP row for this directory is added by loadFileEntries.
				loadFileEntries(entries, autotestDir.getPath());


				break;

			case IMPORT_PARAMETER_LIST_FROM_FILE:

				parameterLists = ImportFileLister.listCsvFiles();
				// CSV names are shown through the autotest adapter, and paramListAdapter is also
				// the field used for licence files below.
				paramListAdapter = new AutotestListAdapter(this, R.layout.row_listview_activity_instrument_file_list, parameterLists);
				listView.setAdapter(paramListAdapter);

				break;

			case IMPORT_LICENCE_FROM_FILE:

				licenceFiles = LicenseFileLister.listLicenseFiles();
				paramListAdapter = new AutotestListAdapter(this, R.layout.row_listview_activity_instrument_file_list, licenceFiles);
				listView.setAdapter(paramListAdapter);

				break;
		}

	}

	/**
	 * Sends the highlight to every adapter that has been created, not only the one on screen; the
	 * value passed in is the row id from the long-press callback.
	 */
	public final void updateAdapterSelection(long selectedPosition){
		if(paramListAdapter != null){
			paramListAdapter.setSelectedPosition(selectedPosition);
			paramListAdapter.notifyDataSetChanged();
		}
		if(compressedProjectAdapter != null){
			compressedProjectAdapter.setSelectedPosition(selectedPosition);
			compressedProjectAdapter.notifyDataSetChanged();
		}
		if(projectAdapter != null){
			projectAdapter.setSelectedPosition(selectedPosition);
			projectAdapter.notifyDataSetChanged();
		}
	}



	/**
	 * Copies the tapped project's name into the save field, but only from projects, so it does
	 * nothing while projects is still null.
	 */
	public final void fillNameFromProject(int position){

		if(projects != null){
			BaseStructureProject project = (BaseStructureProject) projects.get(position);
			saveFilenameEdit.setText("");
			saveFilenameEdit.append(project.getProjectName());
		}
	}


	/**
	 * Enables the Up arrow that onOptionsItemSelected handles under android.R.id.home;
	 * getSupportActionBar must return a bar for this to work.
	 */
	public ActionBar setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		return actionBar;
	}

	/**
	 * Reads the intent in a fixed order and stops at the first recognised extra, whose int value
	 * becomes requestCode. If none matches, mode and requestCode keep their previous values.
	 */
	public final void initViews(ActionBar actionBar) {
		saveFilenameEdit = (EditText) findViewById(R.id.editTextInstrumentFileLisSaveFilename);
		pathView = (TextView) findViewById(R.id.filelist_pathview);
		// The filter is attached again on every resume because initialize runs from onResume.
		saveFilenameEdit.setFilters(new InputFilter[] {createFilenameFilter(saveFilenameEdit)});
		exportType = getIntent().getStringExtra("projectexportType");
		// A missing extra becomes an empty string so the 10006 result always carries a non-null
		// export type.
		if(exportType == null){
			exportType = "";
		}

		if (getIntent().hasExtra("OpenSaveFileDialog")) {

			requestCode = getIntent().getIntExtra("OpenSaveFileDialog", 0);
			mode = OpenMode.PROJECT;


			// With request codes 10005 or 10006 the save bar is hidden; any other code in these
			// two branches leaves it as the layout defines it.
			if(requestCode == 10005 || requestCode == 10006){
				setSaveLayoutVisible(false);
			}

			return;
		}

		if (getIntent().hasExtra("OpenImportSaveFileDialog")) {
			requestCode = getIntent().getIntExtra("OpenImportSaveFileDialog", 0);
			mode = OpenMode.IMPORT_PROJECT;

			if(requestCode == 10005 || requestCode == 10006){
				setSaveLayoutVisible(false);
			}

			return;
		}

		if (getIntent().hasExtra("OpenBackupSelection")) {
			requestCode = getIntent().getIntExtra("OpenBackupSelection", 0);
			mode = OpenMode.SELECT_PROJECT_TO_BACKUP;

			setSaveLayoutVisible(false);

			return;
		}

		if (getIntent().hasExtra("projectAutotests")) {

			// The subtitle shows the folder being browsed, and a long toast explains the import.
			actionBar.setSubtitle(StorageUtils.getStoragePath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, false)+"/");

			Toast.makeText(getApplicationContext(),

							getString(R.string.autotest_custom_notice_import),
					Toast.LENGTH_LONG).show();

			requestCode = getIntent().getIntExtra("projectAutotests", 0);
			mode = OpenMode.IMPORT_AUTOTESTS;

			setSaveLayoutVisible(false);

			return;
		}

		if(getIntent().hasExtra("projectAutotestsFromFile")){

			// Autotests, CSV lists and licence files are all read from the import directory, so
			// that path becomes the subtitle.
			actionBar.setSubtitle(StorageUtils.getStoragePath(InterLayerBase.getContext(), InterLayerBase.IMPORT_DIRECTORY, false)+"/");


			requestCode = getIntent().getIntExtra("projectAutotestsFromFile", 0);
			mode = OpenMode.IMPORT_AUTOTESTS_FROM_FILE;

			setSaveLayoutVisible(false);

			return;

		}

		if (getIntent().hasExtra("parameterListsFromFile")) {

			actionBar.setSubtitle(StorageUtils.getStoragePath(InterLayerBase.getContext(), InterLayerBase.IMPORT_DIRECTORY, false)+"/");
			requestCode = getIntent().getIntExtra("parameterListsFromFile", 0);
			mode = OpenMode.IMPORT_PARAMETER_LIST_FROM_FILE;

			setSaveLayoutVisible(false);

			return;
		}

		if (getIntent().hasExtra("availableLicenceFiles")) {

			actionBar.setSubtitle(StorageUtils.getStoragePath(InterLayerBase.getContext(), InterLayerBase.IMPORT_DIRECTORY, false)+"/");
			requestCode = getIntent().getIntExtra("availableLicenceFiles", 0);
			mode = OpenMode.IMPORT_LICENCE_FROM_FILE;

			setSaveLayoutVisible(false);

			return;
		}

	}

	/**
	 * Removes any dialog already tagged "alertdialog" in the same transaction before showing the
	 * new one, so at most one such alert is on screen. The back-stack entry lets Back undo it.
	 */
	public final void showAlert(String message) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("alertdialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Create and show the dialog.
		MessageDialogFragment newFragment = MessageDialogFragment.newInstance(getResources().getString(R.string.alert_title), message);
		newFragment.show(ft, "alertdialog");
	}

	/**
	 * The Boolean is unboxed, so a null argument throws; showing the bar also gives the name field
	 * focus for typing.
	 */
	public final void setSaveLayoutVisible(Boolean status) {
		if (status) {
			((RelativeLayout) findViewById(R.id.relativeLayoutInstrumentFileListSaveLayout)).setVisibility(View.VISIBLE);
			saveFilenameEdit.setFocusableInTouchMode(true);
			saveFilenameEdit.requestFocus();
		} else {
			((RelativeLayout) findViewById(R.id.relativeLayoutInstrumentFileListSaveLayout)).setVisibility(android.view.View.GONE);
		}
	}

	public final void clearFilename(){
		saveFilenameEdit.setText("");
	}

	/**
	 * Order matters: initViews must set mode and requestCode before reloadProjectList reads them.
	 */
	public final void initialize() {
		ActionBar actionBar = setupActionBar();
		initViews(actionBar);
		reloadProjectList();
	}

	/**
	 * Refuses a name that already exists, showing an error and staying open. Otherwise only
	 * request code 10007 returns the typed name as "projectGuidName"; other codes finish without
	 * calling setResult, so the caller sees RESULT_CANCELED.
	 */
	public final Boolean saveProject(){


		String Filename = saveFilenameEdit.getText().toString();

		boolean projectExists = BaseStructureProject.CheckIfProjectExists(Filename);

		if(projectExists){
			Dialogs.showErrorMessage(this, "Project with same name allready exists. Choose new name");
			return true;
		}


		if (requestCode == 10007) {

			Intent data = new Intent();
			data.putExtra("projectGuidName", Filename);

			setResult(RESULT_OK, data);

		}

		// The field is cleared and the list reloaded just before finish().
		clearFilename();
		reloadProjectList();
		Toast.makeText(this, "File saved", Toast.LENGTH_SHORT).show();

		finish();

		return true;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_file_list);
		// setStatusBarContrastEnforced exists only from API 29, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= 29) {
			Window window = getWindow();
			window.setStatusBarContrastEnforced(true);
		}

		if (exportFiles == null) {
			exportFiles = new ArrayList();
		}

		// Only listeners are set here; the adapter and mode come later from initialize in
		// onResume.
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(createItemClickListener());
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

				// Returning true at the end consumes the long press, so the ordinary item-click
				// listener does not also run for it.
				updateAdapterSelection(id);
				setSaveLayoutVisible(false);

				// Under request code 10006 the save field is left unfilled.
				if(requestCode != 10006){
					fillNameFromProject(position);
				}

				if (mode == OpenMode.IMPORT_PROJECT) {
					// In IMPORT_PROJECT mode a long press only records the archive file and starts
					// no action mode.
					selectedFile = ((FileEntry)compressedEntries.get(position)).getFile();
				} else {
					if (projects != null) {
						selectedProject = (BaseStructureProject) projects.get(position);
						// The callback is given the position, but rename and delete act on
						// selectedProject.
						actionMode = startSupportActionMode(new ContextualActionCallback(position));
					}
				}

				return true;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The save action appears only for request codes 10004 and 10007, which depends on
		// requestCode having been set by initViews; the sort menu is added for every mode.
		if (requestCode == 10004 || requestCode == 10007) {
			getMenuInflater().inflate(R.menu.activity_file_list, menu);
		}

		getMenuInflater().inflate(R.menu.filelist_sort_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up goes back to MainPagerActivity explicitly instead of relying on a declared
				// parent.
				NavUtils.navigateUpTo(this, new Intent(this, MainPagerActivity.class));
				break;
			case R.id.save_content_to_file_on_fs:
				saveProject();
				break;
			case R.id.file_list_sort_name:
				Toast.makeText(this, "Sort by name", Toast.LENGTH_SHORT).show();
				// Each sort applies to whichever of the two adapters exist; the file and autotest
				// adapters are not sorted.
				if (compressedProjectAdapter != null) {
					compressedProjectAdapter.sort(new NameAscComparator());
					compressedProjectAdapter.notifyDataSetChanged();
				}
				if (projectAdapter != null) {
					projectAdapter.sort(new ProjectNameAscComparator());
					projectAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.file_list_sort_name_descending:
				if (compressedProjectAdapter != null) {
					compressedProjectAdapter.sort(new NameDescComparator());
					compressedProjectAdapter.notifyDataSetChanged();
				}
				if (projectAdapter != null) {
					projectAdapter.sort(new ProjectNameDescComparator());
					projectAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.project_sort_date_latest:
				if (compressedProjectAdapter != null) {
					compressedProjectAdapter.sort(new DateNewestComparator());
					compressedProjectAdapter.notifyDataSetChanged();
				}
				if (projectAdapter != null) {
					projectAdapter.sort(new ProjectDateNewestComparator());
					projectAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.project_sort_date_oldest:
				if (compressedProjectAdapter != null) {
					compressedProjectAdapter.sort(new DateOldestComparator());
					compressedProjectAdapter.notifyDataSetChanged();
				}
				if (projectAdapter != null) {
					projectAdapter.sort(new ProjectDateOldestComparator());
					projectAdapter.notifyDataSetChanged();
				}
				break;
		}

		// Returns true for every item, including ones not handled here.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up files added or removed while the activity was in the
		// background.
		initialize();
	}

	public enum OpenMode {
		PROJECT,
		EXPORT,
		IMPORT_AUTOTESTS,
		IMPORT_AUTOTESTS_FROM_FILE,
		IMPORT_PARAMETER_LIST_FROM_FILE,
		IMPORT_LICENCE_FROM_FILE,
		IMPORT_PROJECT,
		SELECT_PROJECT_TO_BACKUP;

		/**
		 * Returns the constants in declaration order, each once, as a new array on each call.
		 */
		public static OpenMode[] allModes(){

			return new OpenMode[] {OpenMode.PROJECT,
					OpenMode.EXPORT,
					OpenMode.IMPORT_AUTOTESTS,
					OpenMode.IMPORT_AUTOTESTS_FROM_FILE,
					OpenMode.IMPORT_PARAMETER_LIST_FROM_FILE,
					OpenMode.IMPORT_LICENCE_FROM_FILE,
					OpenMode.IMPORT_PROJECT,
					OpenMode.SELECT_PROJECT_TO_BACKUP
			};

		}
	}

	/**
	 * Clears the selected item in all adapters
	 */
	public final void clearAdapterSelection(){
		if(paramListAdapter != null){
			// -1 is passed to mean no row selected.
			paramListAdapter.setSelectedPosition(-1);
			paramListAdapter.notifyDataSetChanged();
		}
		if(compressedProjectAdapter != null){
			compressedProjectAdapter.setSelectedPosition(-1);
			compressedProjectAdapter.notifyDataSetChanged();
		}
		if(projectAdapter != null){
			projectAdapter.setSelectedPosition(-1);
			projectAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Action mode for renaming or deleting the long-pressed project
	 */
	public final class ContextualActionCallback implements ActionMode.Callback {

		/**
		 * Stored from the long press but not read by the menu handlers here.
		 */
		public int position = 0;

		public ContextualActionCallback(int position) {
			this.position = position;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.filelist_contextual_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode that nothing in the menu changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

			switch (item.getItemId()) {
				case R.id.save_to_file_fs_rename:

					// The rename dialog stays on screen after the action mode finishes below;
					// selectedProject stays set until its OK button calls renameProject.
					showRenameDialog(selectedProject.getProjectName());
					restoreUiState();
					// Running after restoreUiState, this empties the date-based name that
					// restoreUiState may just have written.
					clearFilename();
					// finish() triggers onDestroyActionMode, which calls restoreUiState again.
					mode.finish();
					return true;
				case R.id.save_to_file_fs_delete:
					if(selectedProject == null){
						mode.finish();
						return true;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(ProjecttExplorerActivity.this);
					// setCancelable(false) means the dialog closes only through Yes or No.
					builder.setMessage(getString(R.string.delete_message)).setCancelable(false).setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							Boolean result;

							// Any exception from the delete counts as failure, so the action mode
							// stays open and an error toast is shown.
							try {
								selectedProject.deleteTheProject();
								result = true;
							} catch (Exception e) {
								e.printStackTrace();
								result = false;
							}

							// Cleared on both outcomes, so a retry after a failure needs a new
							// long press.
							selectedProject = null;

							if (result) {
								Toast.makeText(getApplicationContext(), R.string.project_deleted, Toast.LENGTH_LONG).show();
								reloadProjectList();
								restoreUiState();
								clearFilename();
								mode.finish();
							} else {
								Toast.makeText(getApplicationContext(), R.string.application_project_cannot_be_deleted, Toast.LENGTH_LONG).show();
							}

						}
					}).setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();

					return true;
			}
			// Any other menu item resets the selection and the save field and reports it as
			// unhandled.
			restoreUiState();
			selectedProject = null;
			clearFilename();
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			restoreUiState();
		}

		public final void restoreUiState() {
			// For request codes 10004 and 10007 the save bar returns with a date-based default
			// name; every mode then loses its row highlight.
			if (requestCode == 10004 || requestCode == 10007) {
				setSaveLayoutVisible(true);
				String defaultFilename = defaultFilenameFromDate();
				((TextView) findViewById(R.id.editTextInstrumentFileLisSaveFilename)).setText(defaultFilename);
			}
			clearAdapterSelection();
		}


	}

	/**
	 * Filters each edit by copying the typed characters except '/' and '?'. If any were removed,
	 * the field shows an error and the reduced text replaces the input, so typing "a/b?" inserts
	 * "ab".
	 */
	public InputFilter createFilenameFilter(final EditText editTxt) {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {


				// reject '/' and '?' characters
				StringBuilder builder = new StringBuilder(end - start);
				boolean isVaid = true;
				for (int i = start; i < end; i++) {
					char currentChar = source.charAt(i);
					if (currentChar != '/' && currentChar != '?') {
						builder.append(currentChar);
					} else {
						isVaid = false;
						if (editTxt != null) {
							editTxt.setError(getString(R.string.character_not_allowed));
						}
					}
				}

				// Returning null tells the framework to accept the source text unchanged.
				if (isVaid) {
					return null;
				} else {
					// Spans are copied onto the filtered text when the source carried styling.
					if (source instanceof Spanned) {
						SpannableString sp = new SpannableString(builder);
						TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, sp, 0);
						return sp;
					} else {
						return builder;
					}
				}
			}
		};
	}

	/**
	 * Builds "_" followed by year, month and day with no zero padding, so for month 3 and day 7
	 * the string ends in "37" after the year.
	 */
	public String defaultFilenameFromDate()
	{
		Calendar rightNow = Calendar.getInstance();
		int day = rightNow.get(Calendar.DATE);
		// Calendar months start at 0, hence the +1.
		int month = rightNow.get(Calendar.MONTH) + 1;
		int year = rightNow.get(Calendar.YEAR);

		return "" + String.format("_%s%s%s", year, month, day);
	}


	/**
	 * Handles a tap in the autotest file browser: a file ends the activity with its absolute path,
	 * a directory is opened, and UP moves to the parent of the current path.
	 */
	public final void onFileEntryClick(int position){

		File file = ((FileEntry) fileEntries.get(position)).getFile();
		FileKind type = ((FileEntry) fileEntries.get(position)).getKind();

		switch(type){
			case FILE:
				Intent data = new Intent();
				data.putExtra("autotest_import_absolute_path", file.getAbsolutePath());
				setResult(RESULT_OK, data);
				finish();
				break;
			case DIR:
				List entries = AutotestUtils.listAutotestDirs(file);
				loadFileEntries(entries, file.getAbsolutePath());
				break;
			case UP:
				entries = AutotestUtils.listAutotestDirs(file.getParentFile());
				// The parent is listed only if the listing is non-null and a parent exists; at the
				// root getParentFile() is null, so the view stays where it is.
				if(entries != null){
					File parentDir = file.getParentFile();
					if(parentDir != null){
						loadFileEntries(entries, parentDir.getAbsolutePath());
					}

				}
				break;

		}
	}

	/**
	 * Same navigation as onFileEntryClick over compressedEntries, but a chosen file is returned
	 * split into name and parent directory; for /d/e/f the result holds "f" and "/d/e".
	 */
	public final void onCompressedEntryClick(int position){


		File file = ((FileEntry) compressedEntries.get(position)).getFile();
		FileKind type = ((FileEntry) compressedEntries.get(position)).getKind();

		switch(type){
			case FILE:

				String zip = file.getName();
				String dir = file.getParent();

				Intent data = new Intent();
				data.putExtra(EXTRA_ZIPPED_PROJECT, zip);
				data.putExtra(EXTRA_ZIPPED_PROJECT_DIR, dir);
				setResult(RESULT_OK, data);
				finish();
				break;

			case DIR:
				// Opens the tapped directory and shows its compressed projects, with a new UP row
				// for that directory.
				List entries = InterLayerBase.getAvailableCompressedProjectsInDir((file));
				loadCompressedEntries(entries, file.getAbsolutePath());
				break;

			case UP:

				entries = InterLayerBase.getAvailableCompressedProjectsInDir(file.getParentFile());
				if(entries != null){
					File parentDir = file.getParentFile();
					if(parentDir != null){
						loadCompressedEntries(entries, parentDir.getAbsolutePath());
					}

				}
				break;

		}
	}

	/**
	 * Checks run in a fixed order and most branches finish the activity and return; request code
	 * 10009 and IMPORT_PROJECT mode do not return, so control keeps going to the later checks.
	 */
	public final AdapterView.OnItemClickListener createItemClickListener() {

		AdapterView.OnItemClickListener ret = new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView listView, View v, int position, long id) {

				if(requestCode == 10009){
					//Autotest list, file explorer
					onFileEntryClick(position);
				}

				// This branch needs both request code 10012 and SELECT_PROJECT_TO_BACKUP mode.
				if(requestCode == 10012 && mode == OpenMode.SELECT_PROJECT_TO_BACKUP){
					BaseStructureProject project = ((BaseStructureProject) projects.get(position));

					String projectGuid = project.get_GuId();
					String dir = project.get_projectsPadfFile().getParent();
					Intent data = new Intent();
					data.putExtra("projectGuidName", projectGuid);
					data.putExtra("projectPadfFilename", project.getProjectPadfFileName());
					data.putExtra("projectDir", dir);

					setResult(RESULT_OK, data);
					finish();
					return;
				}

				if(requestCode == 10010){
					// parameter list csv
					String absolutePathToCVS = (String) parameterLists.get(position);
					String importPath = StorageUtils.getStoragePath(InterLayerBase.getContext(), InterLayerBase.IMPORT_DIRECTORY, false);
					Intent data = new Intent();
					data.putExtra("ParamListCSV", importPath + "/" + absolutePathToCVS);
					setResult(RESULT_OK, data);
					finish();
					return;
				}

				if(requestCode == 10011){
					// Licence File
					String absolutePathToLic = (String) licenceFiles.get(position);
					String importPath = StorageUtils.getStoragePath(InterLayerBase.getContext(), InterLayerBase.IMPORT_DIRECTORY, false);
					Intent data = new Intent();
					data.putExtra("licenceFilePath", importPath + "/" + absolutePathToLic);
					setResult(RESULT_OK, data);
					finish();
					return;
				}


				if (requestCode == 10008) {
					// Reads from projectCandidates, returns the tapped position as well, and
					// stores getProjectName() under "projectPadfFilename", whereas the other
					// project branches use getProjectPadfFileName().
					BaseStructureProject project = ((BaseStructureProject) projectCandidates.get(position));
					String	projectGuidName = project.get_GuId();
					String projectsDir = project.get_projectsPadfFile().getParent();


					Intent data = new Intent();
					data.putExtra("projectGuidName", projectGuidName);
					data.putExtra(EXTRA_PROJECT_POSITION, position);
					data.putExtra("projectPadfFilename", project.getProjectName());
					data.putExtra("projectDir", projectsDir);
					setResult(RESULT_OK, data);
					finish();
					return;
				}

				// Requires PROJECT mode as well as request code 10006, and this is the only branch
				// that also returns exportType.
				if (requestCode == 10006 && mode == OpenMode.PROJECT) {

					BaseStructureProject project = ((BaseStructureProject) projects.get(position));
					String projectGuidName = project.get_GuId();
					String projectsDir = project.get_projectsPadfFile().getParent();

					Intent data = new Intent();
					data.putExtra("projectGuidName", projectGuidName);
					data.putExtra("projectPadfFilename", project.getProjectPadfFileName());
					data.putExtra("projectDir", projectsDir);
					data.putExtra("projectexportType", exportType);
					setResult(RESULT_OK, data);

					finish();
					return;

				}

				// Without a return, a tap here falls through to the request-code checks below
				// unless onCompressedEntryClick has already finished the activity.
				if (mode == OpenMode.IMPORT_PROJECT) {
					onCompressedEntryClick(position);
				}

				if (requestCode == 10005) {
					File file = (File) exportFiles.get(position);
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
					return;
				}

				// For any code other than 10004 or 10007 nothing more happens; those two copy the
				// tapped project's name into the save field.
				if (requestCode != 10004 && requestCode != 10007) {
					return;
				}

				fillNameFromProject(position);


			}
		};

		return ret;
	}


	/**
	 * Sorts case-insensitively from Z to A by swapping the operands; any pair that includes the UP
	 * row compares as 0.
	 */
	public static class NameDescComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByNameDesc((FileEntry) lhs, (FileEntry) rhs);
		}

		public int compareByNameDesc(FileEntry arg0, FileEntry arg1) {
			if((arg0.getKind() != FileKind.UP) && (arg1.getKind() !=FileKind.UP)){
				String name1 = arg0.getFile().getName();
				String name2 = arg1.getFile().getName();
				return name2.compareToIgnoreCase(name1);
			}
			return 0;
		}
	}

	/**
	 * Sorts case-insensitively from A to Z; any pair that includes the UP row compares as 0.
	 */
	public static class NameAscComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByName((FileEntry) lhs, (FileEntry) rhs);
		}

		public int compareByName(FileEntry arg0, FileEntry arg1) {
			if((arg0.getKind() != FileKind.UP) && (arg1.getKind() !=FileKind.UP)){
				String name1 = arg0.getFile().getName();
				String name2 = arg1.getFile().getName();
				return name1.compareToIgnoreCase(name2);
			}
			return 0;
		}
	}

	/**
	 * Sorts items showing oldest first
	 */
	public static class DateOldestComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByDateOldest((FileEntry) lhs, (FileEntry) rhs);
		}

		/**
		 * Compares lastModified so older entries come first: times 100 and 200 return -1, putting
		 * the 100 entry ahead. Pairs that include the UP row compare as 0.
		 */
		public int compareByDateOldest(FileEntry arg0, FileEntry arg1) {
			if((arg0.getKind() != FileKind.UP) && (arg1.getKind() !=FileKind.UP)){
				File anotherFile = (File) arg0.getFile();
				File file = (File) arg1.getFile();
				long anotherDate = anotherFile.lastModified();
				long date = file.lastModified();
				if (anotherDate > date) {
					return 1;
				} else if (anotherDate < date) {
					return -1;
				} else {
					return 0;
				}
			}
			return 0;
		}
	}

	/**
	 * Sorts items showing newest first
	 */
	public static class DateNewestComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByDateNewest((FileEntry) lhs, (FileEntry) rhs);
		}

		/**
		 * Swaps the operands of the oldest-first logic: times 100 and 200 return 1, putting the
		 * 200 entry first. Pairs that include the UP row compare as 0.
		 */
		public int compareByDateNewest(FileEntry arg0, FileEntry arg1) {
			if((arg0.getKind() != FileKind.UP) && (arg1.getKind() !=FileKind.UP)){
				File anotherFile = (File) arg1.getFile();
				File file = (File) arg0.getFile();
				long anotherDate = anotherFile.lastModified();
				long date = file.lastModified();
				if (anotherDate > date) {
					return 1;
				} else if (anotherDate < date) {
					return -1;
				} else {
					return 0;
				}
			}
			return 0;
		}
	}

}
