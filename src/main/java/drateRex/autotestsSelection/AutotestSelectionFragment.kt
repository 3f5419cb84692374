/*
 * Shows the autotests of the current product table as an expandable list of groups and their
 * autotests, backed by an AutotestDatabase, and lets the user add, rename, delete, copy, cut and
 * paste them. Check boxes fill selectedItems, keyed by "group/child" list positions, and that map
 * drives deletion, upload, export and sharing. Long presses and clicks set selection and
 * selectedGroupPosition, which rename, paste and add read. onActivityCreated must set up
 * selectedItems before onResume picks the table, builds the adapter, binds the buttons and loads
 * the group cursor; onPause closes the database and cursor, and onResume reopens them. Imports
 * from a picked document or a project file, and exports to a file, a shared folder or a share
 * intent, run through the companion object's helpers, while the host supplies the selected
 * instrument and receives upload lists and expansion state through AutotestActions.
 */
package drateRex.autotestsSelection

import storage.util.ColorFormat
import storage.util.StoragePaths
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.SimpleCursorTreeAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import app.autotest.AutotestUtils as InstrumentHelper
import storage.StorageUtils
import autotest.AutotestEntries
import autotest.AutotestCollection
import autotest.AutotestWriter
import autotest.AutotestParser
import d3.ListenerFragment
import autotest.storage.AutotestDatabase
import filepicker.ProjecttExplorerActivity
import autotest2.SelectedElement
import autotest2.AutotestUtils as UploadListBuilder
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.TreeSet
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.afollestad.materialdialogs.MaterialDialog
import com.anggrayudi.storage.callback.FileCallback
import com.anggrayudi.storage.file.DocumentFileCompat
import com.anggrayudi.storage.file.copyFileTo
import com.anggrayudi.storage.file.getAbsolutePath
import com.anggrayudi.storage.file.toRawFile
import com.anggrayudi.storage.media.FileDescription
import app.util.AsyncCaller
import app.util.Dialogs
import app.util.LogTag
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.Tuple
import si.melnerix.aPATInterLayerLibrary.InterLayerBase
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject
import si.melnerix.apat.PatApplication
import si.melnerix.apat.R
import vb.ExportPreferences
import logging.AppLogger
import app.timing.runOnMain
import app.dialog2.ProgressDialogFragment

/**
 * The listener type is AutotestActions. The fragment serves as its own CoroutineScope through
 * scope, and as the long-click listener of its list.
 */
class AutotestSelectionFragment : ListenerFragment<AutotestSelectionFragment.AutotestActions>(), CoroutineScope,
    AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Created on demand by refreshList, setupList, the export dialog and the import workers. It is
     * closed in onPause and onDestroy and reopened through openDB by the paths that query it.
     */
    private var autotestDb: AutotestDatabase? = null
    /**
     * Holds the contextual action mode started by a long press. Each long press starts a new one
     * with a fresh ContextualActionCallback.
     */
    private var actionMode: ActionMode? = null
    /**
     * Flat list position of the last clicked row. It is saved as "curPosition" and checked again
     * by restoreExpandedGroups unless it is -1; it stays 0 when there is no saved state.
     */
    private var checkedPosition = 0
    /**
     * Cursor over all groups of tableName. It is replaced on every refreshList and closed in
     * onPause.
     */
    private var groupCursor: Cursor? = null
    /**
     * Index of the "group_id" column in the group cursor. setupList looks it up, and
     * getChildrenCursor uses it to query each group's autotests.
     */
    private var groupIdColumn = 0
    private var adapter: TreeAdapter? = null
    /**
     * Checked rows keyed by buildKey, where a group row uses child -1. The values hold the row ids
     * read when the box was checked. The map survives recreation through the "checkedElements"
     * entry of the saved state.
     */
    var selectedItems: LinkedHashMap<String, SelectedElement>? = null
        private set
    private var listView: ExpandableListView? = null
    /**
     * Expanded flag per group position. It comes from the saved state or, when that array is
     * non-empty, from the listener's copy, and setupList applies it.
     */
    private var expandedGroups: BooleanArray? = null
    /**
     * The last long-pressed or clicked row, stored as list positions and not as row ids. Type 1 is
     * a group and type 2 an autotest; paste and rename read it.
     */
    private var selection: SelectedElement? = null
    /**
     * The last list built for upload. It is handed to the listener and kept in the saved state
     * under "upload_list".
     */
    private var uploadList: ArrayList<*>? = null
    /**
     * Group position that add and paste insert into. It stays -1 until a group or child is clicked
     * or a group is long-pressed, and onAddAutotestClicked refuses to add while it is negative.
     */
    private var selectedGroupPosition: Int = -1
    /**
     * Together with selectedChild, holds the positions of the clicked child, which getChildView
     * paints with the highlight color. A group click sets both to -1 so no child is highlighted.
     */
    private var selectedGroup: Int = 0
    private var selectedChild: Int = 0
    /**
     * Gates the Log.d traces of the import paths; when false they are skipped.
     */
    private var debugLogging : Boolean = false


    /**
     * Main-thread scope behind coroutineContext, so the fragment.launch in onImportFilePicked runs
     * its block on the main dispatcher.
     */
    private val scope = MainScope()
    private val projectImportRequestCode : Int = 124
    /**
     * Product table that every database call targets. onResume sets it from the listener's
     * selected instrument, and it stays "DELTA" until then. Upload formats, parsing of received
     * autotests and import filtering all branch on it.
     */
    private var tableName: String = "DELTA"
    /**
     * copyMode and cutMode are the values of ContextualActionCallback.pasteMode; 0 there means no
     * copy or cut is pending.
     */
    private val copyMode: Int = 1
    private val cutMode: Int = 2
    /**
     * Length cap applied through an InputFilter in the add and rename dialogs. The export name
     * dialog has no cap.
     */
    private val maxNameLength: Int = 18
    /**
     * Registered in a property initializer so the launcher exists before the fragment is created,
     * which the Activity Result API requires. onImportFilePicked handles the picked document.
     */
    private val openDocumentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onImportFilePicked(
                this,
                result
            )
        }

    /**
     * Registered in the same way for the folder picker. onExportLocationPicked stores the chosen
     * tree URI as the export location.
     */
    private val openTreeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onExportLocationPicked(this,
                result
            )
        }

    /**
     * Only request code 20007 is handled; startImport passes it to the project explorer. When the
     * result lacks the "autotest_import_absolute_path" extra, the project's used-autotests file is
     * read from projectDir joined with USED_AUTOTESTS_FILENAME, and its autotests go into one new
     * group named after the project file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20007) {
            if (data != null) {
                if (data.hasExtra("autotest_import_absolute_path")) {
                    data.getStringExtra("autotest_import_absolute_path")
                } else {
                    val projectFilename = data.getStringExtra("projectPadfFilename")
                    val path =
                        data.getStringExtra("projectDir") + "/" + BaseStructureProject.USED_AUTOTESTS_FILENAME
                    importProjectAutotests(projectFilename,path)
                }
            }
        }
    }


    /**
     * Callback for the action mode of a long press. pasteMode lives here, so copy or cut and the
     * paste that follows must happen in the same action mode. A new long press starts over with
     * pasteMode 0.
     */
    private inner class ContextualActionCallback internal constructor(private var selectedId: Long) :
        ActionMode.Callback {
        private var pasteMode = 0
        /**
         * Returning false tells the action mode that the menu was not changed.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                // Copy and cut only record the mode and ask for a target group. The rows to move
                // are whatever selectedItems holds when paste is pressed, and the title shows that
                // count, group entries included.
                R.id.contextual_list_copy -> {
                    pasteMode = copyMode
                    mode.setTitle(selectedItems!!.size.toString() + " selected")
                    Toast.makeText(activity, getString(R.string.select_group_for_pasting_autotests), Toast.LENGTH_SHORT)
                        .show()
                    return true
                }

                R.id.contextual_list_cut -> {
                    pasteMode = cutMode
                    mode.setTitle(selectedItems!!.size.toString() + " selected")
                    Toast.makeText(activity, getString(R.string.select_group_for_pasting_autotests), Toast.LENGTH_SHORT)
                        .show()
                    return true
                }

                // Paste walks selectedItems in insertion order. It inserts the name and text of
                // each checked autotest into the group at selectedGroupPosition through
                // insertAutotest, and skips group entries.
                R.id.contextual_list_paste -> {
                    if (pasteMode == copyMode) {
                        // Copy needs the current selection to be a group row, because a long press
                        // on a group is what sets selectedGroupPosition to that group.
                        if (selection!!.elementType == 1) {
                            for (key in selectedItems!!.keys) {
                                val selectionItem = selectedItems!![key]
                                if (selectionItem!!.elementType == 2) {
                                    if (autotestDb != null) {
                                        val autotestText =
                                            autotestDb!!.getAutotestDataById(selectionItem.childId, tableName)
                                        val autotestName = autotestDb!!.getAutotestNameById(selectionItem.childId.toString(),tableName)
                                        insertAutotest(autotestName!!,autotestText!!)
                                    } else {
                                        Log.e(TAG, "Error copying autotest$selectionItem")
                                    }
                                }
                            }
                            pasteMode = 0
                        } else {
                            Toast.makeText(
                                activity,
                                getString(R.string.select_group_for_pasting_autotests_warning),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else if (pasteMode == cutMode) {
                        // Cut does not check the selection type. Its target is still the group at
                        // selectedGroupPosition.
                        for (key in selectedItems!!.keys) {
                            val selectionItem = selectedItems!![key]
                            if (selectionItem!!.elementType == 2) {
                                if (autotestDb != null) {
                                    val autotestText =
                                        autotestDb!!.getAutotestDataById(selectionItem.childId, tableName)
                                    val autotestName = autotestDb!!.getAutotestNameById(selectionItem.childId.toString(),tableName)
                                    insertAutotest(autotestName!!,autotestText!!)
                                    // The source row is deleted only after the insert, and only
                                    // when the name is non-empty and a group exists at
                                    // selectedGroupPosition. insertAutotest checks the same two
                                    // things before it inserts.
                                    if (autotestName.isNotEmpty() && adapter!!.getGroup(selectedGroupPosition) != null) {
                                        autotestDb!!.deleteAutotest(selectionItem.childId, tableName)
                                    }
                                } else {
                                    Log.e(TAG, "Error pasting autotest$selectionItem")
                                }
                            }
                        }
                        pasteMode = 0
                    } else {
                        Toast.makeText(
                            activity,
                            getString(R.string.select_copy_paste_action),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // selectedItems is cleared whatever the paste did, so a further copy or cut
                    // needs rows to be checked again. refreshList then reloads the tree.
                    mode.setTitle("-")
                    selectedItems!!.clear()
                    refreshList()
                    return true
                }


                // Rename works on selection, the last long-pressed or clicked row, and not on the
                // checked boxes. It then closes the action mode.
                R.id.contextual_list_update -> {
                    showEditAutotestDialog(selection, selection!!.elementType)
                    mode.finish()
                    return true
                }
            }
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
        }

        /**
         * Inflating the menu and returning true starts the action mode; returning false would
         * cancel it.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val inflater = mode.menuInflater
            inflater.inflate(R.menu.autotest_contextual_menu, menu)
            return true
        }
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {}
    /**
     * Converts the flat position i into a packed position, checks the row of its group, and
     * records the pressed row as selection. A group row also becomes the target of add and paste
     * through selectedGroupPosition; an autotest row leaves that target unchanged.
     */
    override fun onItemLongClick(
        adapterView: AdapterView<*>?,
        view: View,
        i: Int,
        l: Long
    ): Boolean {
        // Clears the host's selected autotest id, as a group click does.
        getListener()!!.setSelectedId(-1)
        val position: Long = listView!!.getExpandableListPosition(i)
        // itemType holds the group position of the pressed row. It becomes the second value of
        // selection.
        val itemType: Int = ExpandableListView.getPackedPositionGroup(position)
        val itemWithinGroup: Int = ExpandableListView.getPackedPositionChild(position)

        val groupItem: Int
        if (listView != null) {
            groupItem = ExpandableListView.getPackedPositionGroup(position)
            val flatPos = listView!!.getFlatListPosition(
                ExpandableListView.getPackedPositionForGroup(groupItem)
            )
            // A negative flat position is skipped, so setItemChecked is never called with it.
            if (flatPos >= 0) {
                listView!!.setItemChecked(flatPos, true)
            }
        }

        if (itemWithinGroup == -1) {
            selection = SelectedElement(1, itemType.toLong(), -1)
            selectedGroupPosition = ExpandableListView.getPackedPositionGroup(position)
        } else {
            selection = SelectedElement(2, itemType.toLong(), itemWithinGroup.toLong())
        }

        // Each long press starts a fresh action mode, so any pasteMode from an earlier one is
        // lost.
        actionMode = (activity as AppCompatActivity?)!!.startSupportActionMode(this.ContextualActionCallback(l))
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Reopens the database if needed and swaps in a fresh cursor over all groups. The adapter then
     * asks getChildrenCursor again for the groups it shows. It needs the adapter that setupList
     * creates.
     */
    fun refreshList() {
        if (autotestDb == null) {
            autotestDb = AutotestDatabase(activity)
        }

        // A failed open is only logged; the group query below runs either way.
        if (!autotestDb!!.openDB()) {
            Log.e(TAG, "Error opening autotest database.")
        }

        groupCursor = autotestDb!!.getAllGroupsCursor(tableName)
        adapter!!.setGroupCursor(groupCursor)
        adapter!!.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_download_autotest -> {
                getListener()!!.downloadAutotests()
                return true
            }

            R.id.action_upload_autotest -> {
                // Builds a (name, text) pair for every checked autotest, ordered by row id, and
                // passes the list to the listener in the table's upload format.
                val list = ArrayList<Pair<String, String>>()
                val complexPointComparator =
                    { o1: SelectedElement, o2: SelectedElement ->
                        compareBySelectedId(
                            o1,
                            o2
                        )
                    }
                // Order the selected items by autotest id
                val set = TreeSet<SelectedElement> { o1, o2 ->
                    complexPointComparator(
                        o1,
                        o2
                    )
                }

                // The comparator treats elements with equal childId as equal, so the TreeSet keeps
                // one element per childId. Group entries all carry -1 and are dropped by the type
                // check below in any case.
                set.addAll(selectedItems!!.values)

                for (selectionItem in set) {
                    if (selectionItem.elementType == 2) {
                        if (autotestDb != null) {
                            val autotestText =
                                autotestDb!!.getAutotestDataById(selectionItem.childId, tableName)
                            val autotestName =
                                autotestDb!!.getAutotestNameById(selectionItem.childId.toString(), tableName)
                            // Rows whose text can't be read are left out of the upload.
                            if(autotestText != null)list.add(Pair(autotestName, autotestText))
                        } else {
                            Log.e(TAG, "Error deleting autotest$selectionItem")
                        }
                    }
                }

                // Each table has its own upload format; GAMMA shares DELTA's. For any other table,
                // uploadList keeps its previous value when it is handed to the listener.
                if (tableName == "DELTA" || tableName == "GAMMA") {
                    uploadList = UploadListBuilder.toMsaEntries(list)
                }
                if (tableName == "SIGMA") {
                    uploadList = UploadListBuilder.toFixedWidthEntries(list,false)
                }
                if(tableName == "SIGMA_WELDING"){
                    uploadList= UploadListBuilder.toFixedWidthEntries(list,true)
                }
                getListener()!!.setUploadList(uploadList)
                return true
            }

            // Mode 2 shares the exported file and mode 1 writes it to the export directory. The
            // second argument limits the export to checked autotests.
            R.id.share_autotest -> {
                showExportDialog(2,false)
                return true
            }

            R.id.share_autotest_checked -> {
                showExportDialog(2,true)
                return true
            }

            // Code 123 shows a hint and then the system document picker. projectImportRequestCode
            // opens the project explorer instead.
            R.id.import_autotests -> {
                startImport(123)
                return true
            }

            R.id.import_autotests_from_projects -> {
                startImport(projectImportRequestCode)
                return true
            }

            R.id.export_autotests -> {
                showExportDialog(1,false)
                return true
            }

            R.id.export_autotests_checked -> {
                showExportDialog(1,true)
                return true
            }

            // Lets the user pick the shared export folder. Nothing happens when there is no
            // application context.
            R.id.export_autotests_shared_location -> {
                val appContext: Context? = activity?.applicationContext
                if (appContext != null) {
                    launchOpenTree()
                }
                return true
            }

            else -> return false
        }
    }

    /**
     * For projectImportRequestCode the result comes back to onActivityResult with request code
     * 20007. For 123, the positive button of the hint dialog launches the document picker, and its
     * result reaches onImportFilePicked. Any other code does nothing.
     */
    private fun startImport(script: Int) {
        val autotestListIntent = Intent(activity, ProjecttExplorerActivity::class.java)
        if (script == projectImportRequestCode) {
            autotestListIntent.putExtra("projectAutotests", 10008)
            this.startActivityForResult(autotestListIntent, 20007)
        }
        if (script == 123) {
            val activity = activity
            if (activity != null) {
                val dialog = MaterialDialog(activity)
                // The message is filled with the exported-autotests file extension, the same
                // extension that buildExportFile and shareExportedFile append.
                dialog.message(null, getString(R.string.import_message_for_saf, BaseStructureProject.EXPORTED_AUTOTESTS_EXTENSION))
                dialog.positiveButton(R.string.OK, null) { arg0: MaterialDialog -> pickFileForImport(this, arg0) }
                dialog.negativeButton(null, null) { arg0: MaterialDialog -> dismissDialog(dialog, arg0) }
                dialog.cancelable(true)
                dialog.show()
            }
        }
    }

    /**
     * Saves the expansion state to the listener while the adapter is still live, then closes the
     * database and the group cursor. onResume reopens the database and rebuilds the adapter.
     */
    override fun onPause() {
        super.onPause()
        autotestDb?.closeDB()
        saveExpandedGroups()
        groupCursor?.let { if (!it.isClosed) it.close() }
    }

    /**
     * The shared-location item gets a red title: a red ForegroundColorSpan covers the whole title.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.autotest_list_options_menu, menu)
        val altExportOption: MenuItem? = menu.findItem(R.id.export_autotests_shared_location)
        if (altExportOption != null) {
            val spanString = SpannableString(altExportOption.title)
            spanString.setSpan(ForegroundColorSpan(Color.RED), 0, spanString.length, 0)
            altExportOption.title = spanString
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View {
        return inflater.inflate(R.layout.autotest_selection_fragment, parent, false) as ViewGroup
    }

    /**
     * Asks for a file name, prefilled with "AutotestExport" plus the table name, then exports
     * (mode 1) or shares (mode 2). Mode 1 first needs a stored export location. Without one,
     * validateExportLocation shows a message whose callback opens the folder picker, and no name
     * dialog appears.
     */
    private fun showExportDialog(mode : Int, checkedOnly : Boolean) {
        if(mode == 1) {
            val context = activity
            val appContext: Context? = context?.applicationContext
            val autoTestExportPath : String?
            if (appContext != null) {
                val sharedPref = ExportPreferences(appContext)
                autoTestExportPath = sharedPref.getExportLocation()
            } else {
                autoTestExportPath = null
            }
            if (!validateExportLocation(autoTestExportPath)) return
        }

        val linearLay = LinearLayout(activity)
        linearLay.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        linearLay.setPadding(30, 0, 30, 0)

        val input = EditText(activity)
        input.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        input.imeOptions = EditorInfo.IME_ACTION_DONE
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        input.setText("AutotestExport"+tableName)
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.enter_name)
        linearLay.addView(input)
        builder.setView(linearLay)

        builder.setPositiveButton("Ok") { _: DialogInterface?, _: Int ->
            val exportNameString = input.text.toString()
            // The database object is created if missing, and exportAutotests opens it.
            if (autotestDb == null) {
                autotestDb = AutotestDatabase(activity)
            }

            // Mode 1 writes to the app's export directory and also starts a copy into the shared
            // folder. The error dialog reflects only the local write.
            if (mode == 1) {
                val exportResult = buildExportFile(exportNameString,checkedOnly).first!!
                if (!exportResult) {
                    Dialogs.showErrorMessage(activity, getString(R.string.autotests_export_error))
                }
            }
            if (mode == 2 && !shareExportedFile(exportNameString,checkedOnly)) {
                Dialogs.showErrorMessage(activity, getString(R.string.autotests_export_error))
            }
        }

        builder.setNegativeButton("Cancel") { _: DialogInterface?, _: Int -> }

        builder.show()
    }
    /**
     * Collects autotests into an AutotestCollection and writes it with AutotestWriter. Each entry
     * gets a running index and a group name of the form "id:name", such as "7:Motors", which
     * importGroupedAutotests later splits at ':' to rebuild the groups. Returns false when the
     * database can't be opened, when full mode finds no cursor or no rows, or when writing throws.
     */
    private fun exportAutotests(file : File?, checkedOnly: Boolean) : Boolean{
        val privateAutotest = AutotestCollection()
        // Copies the entries and sorts them with compareGroupKeys, so checked autotests are
        // exported in list order, group by group.
        val autotestList = ArrayList<Map.Entry<String,SelectedElement>>(selectedItems!!.entries)
        Collections.sort(autotestList) { input1, input2 ->
            compareGroupKeys(
                input1,
                input2
            )
        }
        val didOpen = autotestDb!!.openDB()
        if (didOpen) {
            // Checked mode exports only type 2 entries and looks each one up by its stored row id.
            if(checkedOnly) {
                var autotestIndex = 0
                for (autotestEntry in autotestList) {
                    val currentItem = autotestEntry.value
                    if (currentItem.elementType == 2) {
                        if (autotestDb != null) {
                            // The columns are read without moving the cursor, so getItemCursorById
                            // must return the cursor already on its row.
                            val selectedAutotest = autotestDb!!.getItemCursorById(currentItem.childId,tableName)
                            val autotestName = selectedAutotest.getString(1)
                            val autotestRefId = selectedAutotest.getInt(2)
                            val autotestText = selectedAutotest.getString(3)
                            selectedAutotest.close()

                            // The index starts at 0 for each export, and the fourth argument is
                            // the index plus one as text. For example, the third exported autotest
                            // gets 2 and "3".
                            val exportedAutotest = AutotestEntries(autotestIndex.toLong(),autotestName,autotestText,(autotestIndex+1).toString())
                            val refText = autotestDb!!.getGroupNameByGroupId(autotestRefId,tableName)
                            if(refText != null){
                                exportedAutotest.groupName = "$autotestRefId:$refText"
                            }else{
                                exportedAutotest.groupName = ""
                            }
                            privateAutotest.add(exportedAutotest)
                            autotestIndex++
                        } else {
                            Log.e(TAG, "Error deleting autotest." + " Db not opened" + currentItem)
                        }
                    }
                }
                    try{
                        if(privateAutotest.getEntries().size >= 0){
                            AutotestWriter.write(file,privateAutotest)
                        }
                        return true
                    }catch (e: Exception){
                        Log.e(TAG, "Error saving used autotests file")
                        return false
                    }

            }else{
                    // Full mode exports every autotest in the table whatever is checked. An empty
                    // table counts as a failure.
                    if (file == null) {
                        Log.e(TAG, "Error creating file for autotest export")
                        return false
                    }
                    val autotestCursor = autotestDb!!.getAllItemsCursor(tableName)
                        ?: return false

                    if (autotestCursor.count == 0) {
                        autotestCursor.close()
                        return false
                    }
                    var autotestIndex = 0L
                    // The do/while reads the current row before calling moveToNext, so
                    // getAllItemsCursor must return a cursor already on its first row.
                    do{
                        val autotestName = autotestCursor.getString(1)
                        val autotestRefId = autotestCursor.getInt(2)
                        val autotestText = autotestCursor.getString(3)


                        val exportedAutotest  = AutotestEntries(autotestIndex,autotestName,autotestText,(autotestIndex+1).toString())
                        val refText = autotestDb!!.getGroupNameByGroupId(autotestRefId,tableName)
                        if(refText != null){
                            exportedAutotest.groupName = "$autotestRefId:$refText"
                        }else{
                            exportedAutotest.groupName = ""
                        }
                        privateAutotest.add(exportedAutotest)
                        autotestIndex++
                    }while (autotestCursor.moveToNext())
                    autotestCursor.close()
                    try{
                        if(privateAutotest.getEntries().size >= 0){
                            AutotestWriter.write(file,privateAutotest)
                        }
                        return true
                    }catch (e: Exception){
                        Log.e(TAG, "Error saving used autotests file")
                        return false
                    }
                }
        } else {
            Log.e(TAG, "Error opening db for autotest export")
            return false
        }
    }


    /**
     * Reads the selected instrument from the host as a Tuple whose x must be a Number and y a
     * Boolean, and maps it to tableName and to the action bar title. It then builds the list.
     * setupList must run before refreshList, which needs the adapter setupList creates.
     */
    override fun onResume() {
        super.onResume()

        val tableData = getListener()!!.getSelectedInstrument()
        val rowId = (tableData.x as Number).toInt()
        val position = tableData.y as Boolean

        tableName = InstrumentHelper.getProductName(rowId,position)
        val ab = (activity as AppCompatActivity?)!!.supportActionBar
        ab!!.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST)
        ab.setDisplayHomeAsUpEnabled(true)
        ab.setTitle(getString(R.string.autotestlist)+ " " + InstrumentHelper.getInstrumentName((tableData.x as Number).toInt(),tableData.y as Boolean))

        setupList()
        bindButtons()
        refreshList()
    }

    /**
     * saveExpandedGroups also pushes the array to the listener. It needs the adapter and the list
     * view from setupList.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBooleanArray("expanded_groups", saveExpandedGroups())
        outState.putInt("curPosition", checkedPosition)
        outState.putSerializable("checkedElements", selectedItems)
        outState.putSerializable("upload_list", uploadList)
    }

    /**
     * selectedItems must be set here, before onResume builds the adapter, because getChildView and
     * getGroupView read it with !!. If reading the saved map throws, an empty map is used instead.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            checkedPosition = savedInstanceState.getInt("curPosition", -1)
            expandedGroups = savedInstanceState.getBooleanArray("expanded_groups")
            selectedItems = try {
                savedInstanceState.getSerializable("checkedElements") as LinkedHashMap<String, SelectedElement>?
            } catch (e: Exception) {
                e.printStackTrace()
                LinkedHashMap()
            }
        } else {
            selectedItems = LinkedHashMap()
        }
    }

    /**
     * Records isGroupExpanded for each group position of the current adapter and hands the array
     * to the listener. setupList prefers the listener's copy on the next rebuild.
     */
    private fun saveExpandedGroups(): BooleanArray {
        val adapter = adapter
        val result = BooleanArray(adapter!!.groupCount)
        for (i in result.indices) {
            result[i] = listView!!.isGroupExpanded(i)
        }
        getListener()!!.setExpandedGroups(result)
        return result
    }

    /**
     * Expands each group whose flag is true. The flags are matched to groups by position.
     */
    private fun restoreExpandedGroups(expandedElements: BooleanArray?) {
        if (expandedElements != null && expandedElements.isNotEmpty()) {
            val length = expandedElements.size
            for (i in 0 until length) {
                if (expandedElements[i]) {
                    listView!!.expandGroup(i)
                }
            }
        }
        // Checks the saved row again unless none was saved, in which case getInt returns its
        // default of -1.
        if (checkedPosition != -1) {
            listView!!.setItemChecked(checkedPosition, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy();
        autotestDb?.closeDB();
    }

    /**
     * Opens the database, loads the group cursor and finds its "group_id" column, throwing if that
     * column is missing. It then builds a TreeAdapter that binds the "name" column of groups and
     * children, connects group and child clicks to the companion handlers, registers this fragment
     * for long clicks, and restores the expansion state.
     */
    private fun setupList() {
        if (autotestDb == null) {
            autotestDb = AutotestDatabase(activity)
        }
        if (!autotestDb!!.openDB()) {
            Log.e(TAG, "Error opening autotest database.")
        }
        groupCursor = autotestDb!!.getAllGroupsCursor(tableName)
        groupIdColumn = groupCursor!!.getColumnIndexOrThrow("group_id")
        listView = requireView().findViewById<View>(R.id.autotest_list) as ExpandableListView

        adapter = TreeAdapter(
            groupCursor, activity, R.layout.autotest_group_layout,
            R.layout.autotest_child_layout,
            arrayOf("name"),
            intArrayOf(R.id.autotestGroupName),
            arrayOf("name"),
            intArrayOf(R.id.autotestSelectionName)
        )
        listView!!.setAdapter(adapter)
        listView!!.setOnGroupClickListener { parent, v, groupPosition, id ->
            onGroupClicked(
                this, parent, v, groupPosition, id
            )
        }
        listView!!.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            onChildClicked(
                this, parent, v, groupPosition, childPosition, id
            )
        }
        listView!!.onItemLongClickListener = this
        // The listener's stored state takes precedence over the saved instance state when it has
        // any entries.
        if (getListener()!!.getExpandedGroups().isNotEmpty()) {
            expandedGroups = getListener()!!.getExpandedGroups()
        }
        restoreExpandedGroups(expandedGroups)
    }

    /**
     * Cursor tree adapter whose group cursor holds all groups and whose child cursors come from
     * getChildrenCursor. Each row gets a check box tagged with its "group,child" positions, and
     * toggling it adds entries to or removes them from selectedItems.
     */
    internal inner class TreeAdapter(cursor: Cursor?, context: Context?, layout: Int, childLayout: Int, groupFrom: Array<String>, to: IntArray, childrenFrom: Array<String>, childTo: IntArray) :
        SimpleCursorTreeAdapter(context, cursor, layout, groupFrom, to, childLayout, childrenFrom, childTo) {

        /**
         * Parses the "group,child" tag set in getChildView; for example, "2,4" gives group 2,
         * child 4, and key "2/4". The stored element holds the row ids of the group and the child,
         * read from column 0 of their cursors.
         */
        private fun onChildChecked(fragmentParent: AutotestSelectionFragment, fragment: TreeAdapter, buttonView: CompoundButton, isChecked: Boolean) {
            val index = buttonView.tag.toString()
            val groupPos = Regex(",").split(index, 0).toTypedArray()[0].toInt()
            val childPos = Regex(",").split(index, 0).toTypedArray()[1].toInt()
            if (isChecked) {
                val groupId = (fragmentParent.adapter as AutotestSelectionFragment.TreeAdapter).getGroup(groupPos).getLong(0)
                val childrenId = (fragmentParent.adapter as AutotestSelectionFragment.TreeAdapter).getChild(groupPos, childPos).getLong(0)
                fragmentParent.selectedItems!![buildKey(groupPos, childPos)] = SelectedElement(2, groupId, childrenId)
            } else {
                val key = buildKey(groupPos, childPos)
                if (fragmentParent.selectedItems!!.containsKey(key)) {
                    fragmentParent.selectedItems!!.remove(key)
                }
            }
            fragment.notifyDataSetChanged()
        }

        /**
         * Checking a group stores the group key ("pos/-1") and the key of every child in that
         * group; unchecking removes them all. getChildrenCount loads the group's children cursor
         * to count them.
         */
        private fun onGroupChecked(fragmentParent: AutotestSelectionFragment, fragment: AutotestSelectionFragment.TreeAdapter, buttonView: CompoundButton, isChecked: Boolean) {
            val index = buttonView.tag.toString()
            val pos = Regex(",").split(index, 0).toTypedArray()[0].toInt()
            Regex(",").split(index, 0).toTypedArray()[1].toInt()
            if (isChecked) {
                val key = buildKey(pos, -1)
                val groupId = (fragmentParent.adapter as AutotestSelectionFragment.TreeAdapter).getGroup(pos).getLong(0)
                fragmentParent.selectedItems!![key] = SelectedElement(1, groupId, -1)
                val childrenCount = fragment.getChildrenCount(pos)
                for (i in 0 until childrenCount) {
                    val groupId2 = (fragmentParent.adapter as AutotestSelectionFragment.TreeAdapter).getGroup(pos).getLong(0)
                    val childId2 = (fragmentParent.adapter as AutotestSelectionFragment.TreeAdapter).getChild(pos, i).getLong(0)
                    fragmentParent.selectedItems!![buildKey(pos, i)] = SelectedElement(2, groupId2, childId2)
                }
            } else {
                val key = buildKey(pos, -1)
                if (fragmentParent.selectedItems!!.containsKey(key)) {
                    fragmentParent.selectedItems!!.remove(key)
                }
                val childrenCount = fragment.getChildrenCount(pos)
                for (i in 0 until childrenCount) {
                    val childKey = buildKey(pos, i)
                    fragmentParent.selectedItems!!.remove(childKey)
                }
            }
            // Redraws the rows so the child check boxes follow the group's new state.
            fragment.notifyDataSetChanged()
        }

        /**
         * Views are recycled, so every bind sets the box's tag and checked state from
         * selectedItems again. The clicked child is painted with the highlight color and every
         * other child gets the normal background.
         */
        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
            val v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent)
            val quickCheckCB = v.findViewById<View>(R.id.autotestChildCB) as CheckBox
            val tagIndex = "$groupPosition,$childPosition"
            quickCheckCB.tag = tagIndex
            val key = buildKey(groupPosition, childPosition)
            quickCheckCB.isChecked = selectedItems!!.containsKey(key)
            val childView = v.findViewById<View>(R.id.autotestSelectionName) as TextView
            if (selectedChild == childPosition && selectedGroup == groupPosition) {
                childView.setBackgroundColor(resources.getColor(R.color.ics_blue))
            } else {
                childView.setBackgroundResource(R.drawable.autotes_child_background)
            }
            val fragment = this
            quickCheckCB.setOnCheckedChangeListener { buttonView, isChecked ->
                onChildChecked(
                    this@AutotestSelectionFragment, fragment, buttonView, isChecked
                )
            }
            return v
        }

        /**
         * The adapter calls this for each group with the group cursor on that group's row. The
         * group id is read from groupIdColumn.
         */
        override fun getChildrenCursor(groupCursor: Cursor): Cursor {
            val groupId = groupCursor.getLong(groupIdColumn)
            return autotestDb!!.getAutotestsCursorByGroup(groupId,tableName)
        }

        /**
         * The old listener is removed before isChecked is set. Restoring the state on a recycled
         * view therefore does not run onGroupChecked or change selectedItems.
         */
        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
            val v = super.getGroupView(groupPosition, isExpanded, convertView, parent)
            val quickCheckCB = v.findViewById<View>(R.id.autotestGroupCB) as CheckBox
            val index = "$groupPosition,-1"
            quickCheckCB.tag = index
            quickCheckCB.setOnCheckedChangeListener(null)
            val key = buildKey(groupPosition, -1)
            quickCheckCB.isChecked = selectedItems!!.containsKey(key)
            val fragment = this
            quickCheckCB.setOnCheckedChangeListener { buttonView, isChecked -> onGroupChecked(
                this@AutotestSelectionFragment, fragment, buttonView, isChecked
            ) }
            return v
        }
    }

    /**
     * Connects the add-autotest, add-group and delete buttons to the companion handlers. It runs
     * on each onResume, after setupList.
     */
    private fun bindButtons() {


        (requireView().findViewById<View>(R.id.autotest_add_button) as Button).setOnClickListener { v: View? ->
            onAddAutotestClicked(
                this,
                v
            )
        }
        (requireView().findViewById<View>(R.id.group_add_button) as Button).setOnClickListener { v: View? ->
            onAddGroupClicked(
                this,
                v
            )
        }
        (requireView().findViewById<View>(R.id.autotest_delete_button) as Button).setOnClickListener { v: View? ->
            onDeleteClicked(
                this,
                v
            )
        }
    }



    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Contract with the host. The host supplies the selected instrument, starts downloads, and
     * keeps the expansion state, the selected id and the upload list across fragment instances.
     */
    interface AutotestActions {
        fun setSelectedId(id: Long)
        fun downloadAutotests()
        fun setExpandedGroups(expandedElements: BooleanArray)
        fun getSelectedInstrument(): Tuple<*, *>
        fun getExpandedGroups(): BooleanArray
        fun setUploadList(uploadList: ArrayList<*>?)
    }

    /**
     * Opens the system picker for any openable document. The chosen URI goes to
     * onImportFilePicked.
     */
    private fun launchOpenDocument() {
        val openIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        openIntent.addCategory(Intent.CATEGORY_OPENABLE)
        openIntent.type = "*/*"
        openDocumentLauncher.launch(openIntent)
    }

    /**
     * Opens the system folder picker. The result goes to onExportLocationPicked.
     */
    private fun launchOpenTree() {
        val openIntent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        openTreeLauncher.launch(openIntent)
    }

    /**
     * Shows a rename dialog prefilled with the current name and capped at maxNameLength
     * characters. It writes the new name to the autotest or group table row and refreshes the
     * list.
     */
    fun showEditAutotestDialog(item: SelectedElement?, type: Int) {
        val linearLay = LinearLayout(activity)
        linearLay.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        linearLay.setPadding(30, 0, 30, 0)

        val input = EditText(activity)
        input.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        input.imeOptions = EditorInfo.IME_ACTION_DONE
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxNameLength))
        // The selection holds list positions. Type 2 renames the autotest at the child position,
        // anything else the group at the group position, each addressed by its row _id.
        val rowId: Long = if (item!!.elementType == 2) {
            adapter!!.getChild(item.groupId.toInt(), item.childId.toInt()).getLong(0)
        } else {
            adapter!!.getGroup(item.groupId.toInt()).getLong(0)
        }
        val currentName: String? = if (item.elementType == 2) {
            autotestDb!!.getAutotestNameById(rowId.toString(), tableName)
        } else {
            autotestDb!!.getGroupNameById(rowId.toString(), tableName)
        }
        // The database must return a name for the row; !! throws if it does not.
        input.setText(currentName!!)
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.contextual_update_string)
        linearLay.addView(input)
        builder.setView(linearLay)
        builder.setPositiveButton("Ok") { _: DialogInterface?, _: Int ->
            val newName = input.text.toString()
            if (item.elementType == 2) {
                autotestDb!!.updateAutotestName(rowId.toString(), newName, tableName)
            } else {
                autotestDb!!.updateGroupName(rowId.toString(), newName, tableName)
            }
            refreshList()
        }
        builder.setNegativeButton("Cancel") { _: DialogInterface?, _: Int -> }
        builder.show()
    }

    /**
     * Shows a non-cancelable yes/no dialog with the size of selectedItems, which counts group
     * entries as well as autotests. For example, one checked group with three autotests shows 4.
     * Yes runs deleteSelectedItems.
     */
    private fun confirmDelete() {
        val builder = AlertDialog.Builder(activity)
        val message = String.format(getString(R.string.delete_message_multiple), selectedItems!!.size)
        builder.setMessage(message).setTitle("").setCancelable(false)
            .setPositiveButton("Yes") { _: DialogInterface?, _: Int -> deleteSelectedItems() }
            .setNegativeButton("No") { dialog: DialogInterface, _: Int -> dialog.cancel() }
        val dialog: Dialog = builder.create()
        dialog.show()
    }

    // Autotests are deleted first, then groups that have no autotests left
    private fun deleteSelectedItems() {
        for (key in selectedItems!!.keys) {
            val selectionItem = selectedItems!![key]
            if (selectionItem!!.elementType == 2) {
                if (autotestDb != null) {
                    autotestDb!!.deleteAutotest(selectionItem.childId, tableName)
                } else {
                    Log.e(TAG, "Error deleting autotest. Db not opened$selectionItem")
                }
            }
        }
        // A checked group keeps its row if any of its autotests were not also checked, because
        // those rows remain after the first pass.
        for (key in selectedItems!!.keys) {
            val selectionItem = selectedItems!![key]
            if (selectionItem!!.elementType == 1) {
                if (autotestDb != null) {
                    if (autotestDb!!.getAutotestNamesByGroup(selectionItem.groupId, tableName).size == 0) {
                        autotestDb!!.deleteGroup(selectionItem.groupId, tableName)
                    }
                } else {
                    Log.e(TAG, "Error deleting autotest$selectionItem")
                    Toast.makeText(activity, "Error deleting autotest", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // The keys are positions and go stale once rows are deleted, so the selection is cleared
        // before the reload.
        selectedItems!!.clear()
        refreshList()
    }

    /**
     * Writes the export file, named name plus EXPORTED_AUTOTESTS_EXTENSION, into the app's export
     * directory. It then starts copying the file to the stored shared folder and returns the pair
     * (write result, file).
     */
    private fun buildExportFile(name: String, checkedOnly: Boolean): Pair<Boolean, File> {
        val fileName = name + BaseStructureProject.EXPORTED_AUTOTESTS_EXTENSION
        val file = File(
            StorageUtils.getDirectory(PatApplication.getContext(), InterLayerBase.EXPORT_DIRECTORY, true) + "/" + fileName
        )
        val appContext: Context? = activity?.applicationContext
        val exportLocation: String? = if (appContext != null) {
            ExportPreferences(appContext).getExportLocation()
        } else {
            null
        }
        val exported = exportAutotests(file, checkedOnly)
        copyToSharedLocation(exportLocation, file)
        return Pair(exported, file)
    }

    /**
     * Does nothing without a stored tree URI. Otherwise it launches the copy on the IO dispatcher
     * in the fragment's lifecycleScope and returns at once. Completion is only logged, with a path
     * derived from the tree URI.
     */
    private fun copyToSharedLocation(exportLocation: String?, exportFile: File) {
        if (exportLocation != null && exportLocation.length != 0) {
            val exportPath = StoragePaths.getPathFromTreeUri(requireContext(), exportLocation) + "/"
            val uri = Uri.parse(exportLocation)
            val targetFolder = DocumentFile.fromTreeUri(InterLayerBase.getContext(), uri)
            val sourceFile = exportFile.let { DocumentFile.fromFile(it) }
            // The copy is skipped when the fragment has lost its activity or the tree URI did not
            // resolve to a folder.
            lifecycleScope.launch(Dispatchers.IO) {
                if (activity != null && targetFolder != null) {
                    val description = FileDescription(exportFile.name, "")
                    sourceFile.copyFileTo(requireActivity(), targetFolder, description, object : FileCallback() {
                        override fun onCompleted(result: Any) {
                            AppLogger.instance.log("Export copied to $exportPath")
                        }
                    })
                }
            }
        }
    }

    /**
     * Shows the progress dialog on the main thread, then runs importGroupedAutotests through
     * AsyncCaller. Both callbacks switch to the main thread, dismiss the dialog, report the
     * outcome and reload the list. A result of -1 means the file did not parse; any other result
     * is the imported count.
     */
    private suspend fun importPickedAutotests(source: String?, path: String) {
        if (debugLogging) {
            Log.d(TAG, "Autotest/project->$source:$path")
        }
        withContext(Dispatchers.Main) {
            showProgressDialog(getString(R.string.importing), "", false)
        }
        AsyncCaller.execute2({ importGroupedAutotests(path, this) }, object : AsyncCaller.Callback {
            override fun onProgress(data: String) {
            }

            override fun onSuccess(result: Any?) {
                runOnMain {
                    dismissProgressDialog()
                    if (result == -1) {
                        Dialogs.showErrorMessage(activity, getString(R.string.autotests_importing_error))
                    } else {
                        Dialogs.showErrorMessage(activity, String.format(getString(R.string.autotests_imported), result))
                    }
                    refreshList()
                }
            }

            override fun onFailure(ex: Exception) {
                runOnMain {
                    dismissProgressDialog()
                    Dialogs.showErrorMessage(activity, getString(R.string.autotests_importing_error))
                    refreshList()
                }
            }
        })
    }

    /**
     * Removes any earlier dialog with the "progress_dialog_fragment" tag in the same transaction,
     * so at most one is shown. executePendingTransactions makes the new dialog findable by tag at
     * once, so dismissProgressDialog finds it even when called right away.
     */
    private fun showProgressDialog(title: String?, message: String, cancelable: Boolean) {
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        val previous = requireActivity().supportFragmentManager.findFragmentByTag("progress_dialog_fragment")
        if (previous != null) {
            transaction.remove(previous)
        }
        transaction.addToBackStack(null)
        val progressDialog = ProgressDialogFragment.newInstance(title, message, cancelable)
        progressDialog.setCancelListener { dismissProgressDialog() }
        transaction.add(progressDialog, "progress_dialog_fragment")
        transaction.commit()
        requireActivity().supportFragmentManager.executePendingTransactions()
    }

    /**
     * Same flow as importPickedAutotests for a project's used-autotests file. The result comes
     * from importAutotestsFromFile: a count of zero or more, -1 for a parse failure, or -2 for a
     * missing file.
     */
    private fun importProjectAutotests(projectFilename: String?, path: String) {
        if (debugLogging) {
            Log.d(TAG, "Autotest/project->$projectFilename:$path")
        }
        showProgressDialog(getString(R.string.importing), "", false)
        AsyncCaller.execute2({ importAutotestsFromFile(path, this, projectFilename) }, object : AsyncCaller.Callback {
            override fun onProgress(data: String) {
            }

            override fun onSuccess(data: Any?) {
                val result = data as Int?
                dismissProgressDialog()
                // For example, 5 shows the imported-count message, -1 the importing error, and -2
                // the nothing-to-import message.
                if ((result ?: 0) >= 0) {
                    Dialogs.showErrorMessage(activity, String.format(getString(R.string.autotests_imported), result))
                }
                if (result != null && result == -1) {
                    Dialogs.showErrorMessage(activity, getString(R.string.autotests_importing_error))
                }
                if (result != null && result == -2) {
                    Dialogs.showErrorMessage(activity, getString(R.string.autotests_nothing_to_import))
                }
                refreshList()
            }

            override fun onFailure(ex: Exception) {
                Toast.makeText(activity, getString(R.string.autotests_importing_error), Toast.LENGTH_LONG).show()
                Log.e(TAG, "Error importing autotests from file. " + ex.message)
                dismissProgressDialog()
                refreshList()
            }
        })
    }

    /**
     * Returns true for a non-empty stored location. Otherwise it shows a message whose callback
     * opens the folder picker and returns false, so the caller stops.
     */
    private fun validateExportLocation(exportLocation: String?): Boolean {
        if (exportLocation != null && exportLocation.length != 0) {
            return true
        }
        Dialogs.showMessageCallbackDialog(
            "", resources.getString(R.string.export_location_missing).toString(), activity
        ) { launchOpenTree() }
        return false
    }

    /**
     * Writes the export to the external cache directory and offers it in an ACTION_SEND chooser
     * through a FileProvider content URI. The authority must match the provider declared for the
     * app. Nothing is shared and false is returned when exportAutotests fails.
     */
    private fun shareExportedFile(name: String, checkedOnly: Boolean): Boolean {
        val fileName = name + BaseStructureProject.EXPORTED_AUTOTESTS_EXTENSION
        val externalCacheDir = requireActivity().externalCacheDir
        val file = File(externalCacheDir, fileName)
        if (exportAutotests(file, checkedOnly)) {
            val uri = FileProvider.getUriForFile(requireContext(), "si.melnerix.apat.provider", file)!!
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "*/*"
            startActivity(Intent.createChooser(intent, resources.getText(R.string.send_to)))
            return true
        }
        return false
    }

    /**
     * Finds the dialog by its tag and does nothing when none is showing.
     */
    fun dismissProgressDialog() {
        val manager = requireActivity().supportFragmentManager
        val progressDialog = manager.findFragmentByTag("progress_dialog_fragment") as ProgressDialogFragment?
        progressDialog?.dismiss()
    }

    // Reads the name ("N;") and function ("F;") lines of a received autotest
    private fun insertReceivedDeltaAutotest(autotest: String) {
        // Lines are split on carriage returns. For "N;Test1\rF;a\rF;b" the name is "Test1" and the
        // stored text is "F;a\rF;b\r". A name line with any number of fields other than two gives
        // "empty", a later name line replaces an earlier one, and no autotest is inserted when
        // there is no name line.
        val lines = Regex("\r").split(autotest, 0).toTypedArray()
        val builder = StringBuilder()
        var name: String? = null
        for (line in lines) {
            if (line.startsWith("N;")) {
                val parts = Regex(";").split(line, 0).toTypedArray()
                name = if (parts.size == 2) {
                    parts[1]
                } else {
                    "empty"
                }
            }
            if (line.startsWith("F;")) {
                builder.append(line)
                builder.append("\r")
            }
        }
        if (name != null) {
            // getLastGroupId points at the group that saveReceivedAutotests created just before.
            val groupId = autotestDb!!.getLastGroupId(tableName)
            autotestDb!!.insertAutotest(name, tableName, groupId, builder.toString())
        }
    }

    // Extracts the name and data fields of a received SIGMA autotest record
    private fun insertReceivedSigmaAutotest(autotest: String, welding: Boolean) {
        // Group 1 is the name, trimmed of spaces and control characters, and group 2 is the data.
        // A welding record needs one more character and a NUL after the data. A record that does
        // not match is skipped without notice.
        val matcher = Pattern.compile(
            if (welding) "SRE..(.*)\\u0000(.*)\\u0000.\\u0000" else "SRE..(.*)\\u0000(.*)\\u0000",
            40
        ).matcher(autotest)
        if (matcher.find()) {
            val name: CharSequence? = matcher.group(1)
            val data: String = matcher.group(2)
            if (name != null) {
                val groupId = autotestDb!!.getLastGroupId(tableName)
                autotestDb!!.insertAutotest(name.trim { it <= ' ' }.toString(), tableName, groupId, data)
                return
            }
        }
    }

    /**
     * Inserts into the group at selectedGroupPosition, using column 2 of that group's row as the
     * group id. An empty name, or no group at that position, shows a toast and inserts nothing.
     */
    private fun insertAutotest(name: String, data: String) {
        if (name.length == 0) {
            Toast.makeText(activity, "Autotest cant be empty!", Toast.LENGTH_SHORT).show()
            return
        }
        val group = adapter!!.getGroup(selectedGroupPosition)
        if (group != null) {
            val groupId = group.getLong(2)
            if (autotestDb != null) {
                autotestDb!!.insertAutotest(name, tableName, groupId, data)
                if (debugLogging) {
                    Log.d(TAG, "Inserting in group: $groupId")
                }
            }
            return
        }
        Toast.makeText(activity, "Error copying to this group", Toast.LENGTH_SHORT).show()
    }

    /**
     * Type 2 adds an autotest with empty text to the group at selectedGroupPosition; any other
     * type adds a group with the given name. An empty name is refused with a toast. The list
     * reloads in every case.
     */
    private fun addItem(name: String, type: Int) {
        if (name.length == 0) {
            Toast.makeText(activity, "Autotest cant be empty!", Toast.LENGTH_SHORT).show()
        } else if (type == 2) {
            val group = adapter!!.getGroup(selectedGroupPosition)
            if (group != null) {
                val groupId = group.getLong(2)
                if (autotestDb != null) {
                    autotestDb!!.insertAutotest(name, tableName, groupId, "")
                }
            }
        } else {
            if (autotestDb != null) {
                autotestDb!!.insertGroup(tableName, name)
            }
        }
        refreshList()
    }

    /**
     * Creates one new group named with the add_group string, then parses each received autotest
     * with the reader for the table. Because each reader inserts into getLastGroupId, every
     * autotest lands in that new group. Returns false for an empty list or a failed group insert,
     * and true otherwise, even when no autotest was inserted.
     */
    fun saveReceivedAutotests(mReceivedAutotests: ArrayList<String>): Boolean {
        if (mReceivedAutotests.size > 0) {
            // Any non-negative result of insertGroup counts as success.
            if (autotestDb!!.insertGroup(tableName, PatApplication.getAppResources().getString(R.string.add_group)) >= 0L) {
                for (autotest in mReceivedAutotests) {
                    if (tableName == "DELTA") {
                        insertReceivedDeltaAutotest(autotest)
                    }
                    if (tableName == "GAMMA") {
                        insertReceivedDeltaAutotest(autotest)
                    }
                    if (tableName == "SIGMA") {
                        insertReceivedSigmaAutotest(autotest, false)
                    }
                    if (tableName == "SIGMA_WELDING") {
                        insertReceivedSigmaAutotest(autotest, true)
                    }
                }
                return true
            }
            Log.e(TAG, "Error inserting downloaded group")
        }
        return false
    }

    /**
     * Asks for a name capped at maxNameLength characters. Type 1 adds a group and type 2 an
     * autotest in the selected group.
     */
    private fun showAddDialog(type: Int) {
        val linearLay = LinearLayout(activity)
        linearLay.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        linearLay.setPadding(30, 0, 30, 0)

        val input = EditText(activity)
        input.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        input.imeOptions = EditorInfo.IME_ACTION_DONE
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxNameLength))
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.enter_name)
        linearLay.addView(input)
        builder.setView(linearLay)
        builder.setPositiveButton("Ok") { _: DialogInterface?, _: Int ->
            addItem(input.text.toString(), type)
            refreshList()
        }
        builder.setNegativeButton("Cancel") { _: DialogInterface?, _: Int -> }
        builder.show()
    }



    /**
     * Holds the log tag, the key builder and comparators, the click and picker handlers, and the
     * import workers. Each helper takes the fragment as an explicit argument.
     */
    companion object KeyHelper {
        /**
         * Joins the shared LogTag prefix and the class name with a comma.
         */
        private val TAG: String = LogTag.logPrefix+","+ AutotestSelectionFragment::class.java.simpleName

        @JvmStatic
        fun getLogTag(): String {
            return TAG
        }

        /**
         * Imports the autotests of the file at path, as an import picked in the document picker.
         */
        suspend fun continueLoad(fragment: AutotestSelectionFragment, source: String?, path: String) {
            fragment.importPickedAutotests(source, path)
        }

        /**
         * Keys use '/' while the check box tags use ','. A group row uses child -1, so group 2
         * gives "2/-1" and its fourth child gives "2/3".
         */
        private fun buildKey(g: Int, c: Int): String {
            return "$g/$c"
        }

        /**
         * Makes the group the target of add and paste and the current selection, checks its row,
         * and clears both the child highlight and the host's selected id. Returning false lets the
         * list expand or collapse the group as usual.
         */
        private fun onGroupClicked(
            fragment: AutotestSelectionFragment,
            parent: ExpandableListView,
            v: View?,
            groupPosition: Int,
            id: Long
        ): Boolean {
            fragment.listView!!.choiceMode = AbsListView.CHOICE_MODE_SINGLE
            fragment.checkedPosition =
                parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition))
            val flatPosition = fragment.checkedPosition
            fragment.selectedGroupPosition = groupPosition
            parent.setItemChecked(flatPosition, true)
            fragment.selectedGroup = -1
            fragment.selectedChild = -1
            fragment.selection = SelectedElement(1, groupPosition.toLong(), -1L)
            fragment.getListener()!!.setSelectedId(-1L)
            return false
        }

        /**
         * Records the child as the selection and the highlighted row, checks its row, saves the
         * expansion state, and passes the row id to the host. The child's group becomes the target
         * of add and paste. Returning false leaves default handling in place.
         */
        private fun onChildClicked(
            fragment: AutotestSelectionFragment,
            parent: ExpandableListView,
            v: View,
            groupPosition: Int,
            childPosition: Int,
            id: Long
        ): Boolean {
            fragment.listView!!.choiceMode = AbsListView.CHOICE_MODE_SINGLE
            fragment.selectedGroupPosition = groupPosition
            fragment.checkedPosition = parent.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)
            )
            parent.setItemChecked(fragment.checkedPosition, true)
            v.isSelected = true
            fragment.selectedGroup = groupPosition
            fragment.selectedChild = childPosition
            fragment.saveExpandedGroups()
            fragment.getListener()!!.setSelectedId(id)
            fragment.selection = SelectedElement(2, groupPosition.toLong(), childPosition.toLong())
            return false
        }

        /**
         * An autotest needs a target group. Until one is picked, selectedGroupPosition is -1 and
         * only a toast is shown.
         */
        private fun onAddAutotestClicked(fragment: AutotestSelectionFragment, v: View?) {
            if (fragment.selectedGroupPosition >= 0) {
                fragment.showAddDialog(2)
                return
            }
            Toast.makeText(
                fragment.activity,
                fragment.getString(R.string.auteotest_group_should_be_selected),
                Toast.LENGTH_LONG
            ).show()
        }

        private fun onAddGroupClicked(fragment: AutotestSelectionFragment, v: View?) {
            fragment.showAddDialog(1)
        }

        private fun onDeleteClicked(fragment: AutotestSelectionFragment, v: View?) {
            fragment.confirmDelete()
        }

        private fun pickFileForImport(fragment: AutotestSelectionFragment, dialog: MaterialDialog) {
            fragment.launchOpenDocument()
        }

        private fun dismissDialog(dialog: MaterialDialog, clicked: MaterialDialog) {
            dialog.dismiss()
        }

        // Orders "group/child" keys by group position, then by child position
        private fun compareGroupKeys(
            entry1: Map.Entry<String, SelectedElement>,
            entry2: Map.Entry<String, SelectedElement>
        ): Int {
            val key1 = entry1.key
            val key2 = entry2.key
            // Each key maps to group*1000+child: "2/-1" gives 1999, "2/0" gives 2000 and "1/3"
            // gives 1003, so a group entry sorts just before its children. This order holds while
            // child positions stay below 1000.
            val child1 = Regex("/").split(key1, 0).toTypedArray()[1].toInt()
            val position1 = Regex("/").split(key1, 0).toTypedArray()[0].toInt() * 1000 + child1
            val child2 = Regex("/").split(key2, 0).toTypedArray()[1].toInt()
            val position2 = Regex("/").split(key2, 0).toTypedArray()[0].toInt() * 1000 + child2
            if (position1 > position2) {
                return 1
            }
            if (position1 == position2) {
                return 0
            }
            if (position1 < position2) {
                return -1
            }
            return 0
        }

        /**
         * Orders by childId only, so a TreeSet using it keeps one element per childId.
         */
        private fun compareBySelectedId(item1: SelectedElement, item2: SelectedElement): Int {
            val id1 = item1.childId
            val id2 = item2.childId
            if (id1 > id2) {
                return 1
            }
            if (id1 < id2) {
                return -1
            }
            return 0
        }

        /**
         * Runs only when the result code is -1. It takes persistable read and write permission, so
         * the tree URI stays usable after a restart, stores the URI as the export location, and
         * shows the resolved folder path in blue.
         */
        private fun onExportLocationPicked(fragment: AutotestSelectionFragment, result: ActivityResult) {
            if (result.resultCode == -1) {
                val applicationContext = fragment.activity?.applicationContext
                if (applicationContext != null) {
                    val data: Uri? = result.data?.data
                    val uriString = data.toString()
                    if (data != null) {
                        fragment.context?.contentResolver?.takePersistableUriPermission(
                            data,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                    }
                    ExportPreferences(applicationContext).setExportLocation(uriString)
                    AppLogger.instance.log("URI - $uriString")
                    val documentFile = if (data != null) {
                        DocumentFile.fromTreeUri(InterLayerBase.getContext(), data)
                    } else {
                        null
                    }
                    if (documentFile != null) {
                        val rawFile = documentFile.toRawFile(fragment.requireContext())
                        AppLogger.instance.log("URI - " + rawFile?.absoluteFile)
                        val exportPath = StoragePaths.getPathFromTreeUri(fragment.requireContext(), uriString) + "/"
                        val title = fragment.getString(R.string.info_title)
                        val message = fragment.getString(R.string.share_export_location_set)
                        val resources = fragment.resources
                        Dialogs.showMessageDialog(
                            title,
                            message + "\n" + ColorFormat.wrapWithColor(exportPath, ColorFormat.toHexColor(resources, R.color.ics_blue)),
                            fragment.activity
                        )
                    }
                }
            }
        }

        /**
         * Logs the picked URI, then, on the fragment's main scope, resolves the document to an
         * absolute file path and imports from it. The import reads the file through a File path,
         * so a URI that can't be resolved to a path starts no import.
         */
        private fun onImportFilePicked(fragment: AutotestSelectionFragment, result: ActivityResult) {
            val applicationContext = fragment.activity?.applicationContext
            if (applicationContext != null) {
                val absolutePath = fragment.activity?.getExternalFilesDir("")?.absolutePath
                val none = "none"
                Log.i("FILES", "------COPY LOGOS-------: " + (absolutePath ?: "none") + ' ')
                if (result.resultCode == -1) {
                    val uri = result.data?.data
                    val path = result.data?.data?.path
                    val file = File(path)
                    var importPath: String? = null
                    AppLogger.instance.log("Picked " + file.absolutePath)
                    AppLogger.instance.log("------SOURCE DIR-------: " + (file.absolutePath ?: none) + ' ')
                    val documentFile = result.data?.data?.let { DocumentFileCompat.fromUri(applicationContext, it) }
                    val documentPath = if (documentFile != null) {
                        documentFile.getAbsolutePath(PatApplication.getContext())
                    } else {
                        null
                    }
                    AppLogger.instance.log("Import:$documentPath")
                    fragment.launch {
                        importPath = uri?.let { DocumentFileCompat.fromUri(fragment.requireContext(), it) }
                            ?.let { it.getAbsolutePath(fragment.requireContext()) }
                        if (importPath != null) {
                            fragment.importPickedAutotests(uri.toString(), importPath!!)
                        }
                    }
                }
            }
        }

        // Imports autotests keeping the groups stored in the file
        private fun importGroupedAutotests(path: String, fragment: AutotestSelectionFragment): Int {
            // A missing file is not parsed and yields 0. Returns -1 on a parse failure, 0 when the
            // database can't be opened or a group insert fails, and otherwise the number of
            // autotests inserted.
            val result = 0
            val usedAutotests = AutotestCollection()
            val file = File(path)
            if (file.exists()) {
                if (!AutotestParser.parse(file, usedAutotests)) {
                    Log.d(TAG, "UsedAutotests parse FAILED.")
                    return -1
                }
                Log.d(TAG, "UsedAutotests parse successful.")
            }
            if (fragment.autotestDb == null) {
                fragment.autotestDb = AutotestDatabase(fragment.activity)
            }
            if (!fragment.autotestDb!!.openDB()) {
                Log.e(TAG, "Error opening autotest database.")
                return result
            }
            val groups = SparseArray<ArrayList<AutotestEntries>>()
            for (entry in usedAutotests.getEntries().entries) {
                val autotest = entry.value as AutotestEntries
                if (fragment.debugLogging) {
                    Log.d(
                        TAG,
                        "UsedAutotest :" + autotest.name + " data:  " + autotest.definition +
                                " extra:" + autotest.standard + " group: " + autotest.groupName
                    )
                }
                // Entries are grouped by the number before ':' in their group name, so "3:Motors"
                // goes into bucket 3. An entry whose group name is null or has two characters or
                // fewer is dropped.
                val groupName = autotest.groupName
                if (groupName != null && groupName.length > 2) {
                    val groupIndex = Regex(":").split(autotest.groupName, 0).toTypedArray()[0].toInt()
                    if (groups.get(groupIndex) != null) {
                        groups.get(groupIndex).add(autotest)
                        continue
                    }
                    val list = ArrayList<AutotestEntries>()
                    list.add(autotest)
                    groups.put(groupIndex, list)
                }
            }
            val size = groups.size()
            var count = 0
            // SparseArray keys are iterated in ascending order, so groups are created in the order
            // of their numbers.
            for (i in 0 until size) {
                val iterator = groups.get(groups.keyAt(i)).iterator()
                var firstInGroup = true
                while (iterator.hasNext()) {
                    val autotest = iterator.next()
                    // An autotest is kept if its standard names the current table or its
                    // definition is detected as that product type.
                    if (autotest.standard != fragment.tableName &&
                        InstrumentHelper.detectProductType(autotest.definition) != fragment.tableName
                    ) {
                        Log.d(TAG, "Autotest not suitable for:" + fragment.tableName)
                        continue
                    }
                    // The group is named after the part after ':', so "3:Motors" gives "Motors". A
                    // name with any number of parts other than two, such as "3:A:B", gives
                    // "group".
                    val parts = Regex(":").split(autotest.groupName, 0).toTypedArray()
                    val groupName = if (parts.size == 2) parts[1] else "group"
                    // The group is inserted when the first suitable autotest of its bucket is
                    // found, so a bucket with none creates no group. A result of -1L marks a
                    // failed insert and ends the import with 0. Each autotest then goes into the
                    // last group through getLastGroupId.
                    if (firstInGroup) {
                        if (fragment.autotestDb!!.insertGroup(fragment.tableName, groupName) == -1L) {
                            Log.e(TAG, "Error inserting group when importing from file. ")
                            return result
                        }
                        firstInGroup = false
                    }
                    val groupId = fragment.autotestDb!!.getLastGroupId(fragment.tableName)
                    fragment.autotestDb!!.insertAutotest(
                        autotest.name,
                        fragment.tableName,
                        groupId,
                        autotest.definition
                    )
                    count++
                }
            }
            return count
        }

        // Imports all suitable autotests of a project into one group named after the project file.
        // Returns -1 when the file can't be parsed and -2 when it doesn't exist.
        private fun importAutotestsFromFile(
            path: String,
            fragment: AutotestSelectionFragment,
            projectFilename: String?
        ): Int {
            // Returns the inserted count, or 0 when the database can't be opened or the group
            // insert fails.
            val result = 0
            val usedAutotests = AutotestCollection()
            val file = File(path)
            if (file.exists()) {
                if (AutotestParser.parse(file, usedAutotests)) {
                    val tag = TAG
                    Log.d(tag, "UsedAutotests parse successful.")
                    if (fragment.autotestDb == null) {
                        fragment.autotestDb = AutotestDatabase(fragment.activity)
                    }
                    if (!fragment.autotestDb!!.openDB()) {
                        Log.e(tag, "Error opening autotest database.")
                        return result
                    }
                    var firstAutotest = true
                    var count = 0
                    for (entry in usedAutotests.getEntries().entries) {
                        val autotest = entry.value as AutotestEntries
                        if (fragment.debugLogging) {
                            Log.d(
                                TAG,
                                "UsedAutotest :" + autotest.name + " data:  " + autotest.definition +
                                        " extra:" + autotest.standard
                            )
                        }
                        if (autotest.standard != fragment.tableName &&
                            InstrumentHelper.detectProductType(autotest.definition) != fragment.tableName
                        ) {
                            Log.d(TAG, "Autotest not suitable for:" + fragment.tableName)
                            continue
                        }
                        // The single group is created on the first suitable autotest, so a project
                        // without any creates no group and returns 0. Its name is the file name
                        // with .padf, .xml and .axml removed, so "Plant.padf" becomes "Plant".
                        if (firstAutotest) {
                            val groupName = projectFilename!!.replace(".padf", "", false)
                                .replace(".xml", "", false)
                                .replace(".axml", "", false)
                            if (fragment.autotestDb!!.insertGroup(fragment.tableName, groupName) == -1L) {
                                Log.e(TAG, "Error inserting group when importing from file. ")
                                // The error dialog is posted through runOnUiThread so that it is
                                // shown on the main thread.
                                fragment.requireActivity().runOnUiThread { showGroupInsertError(fragment) }
                                return result
                            }
                            firstAutotest = false
                        }
                        val groupId = fragment.autotestDb!!.getLastGroupId(fragment.tableName)
                        fragment.autotestDb!!.insertAutotest(
                            autotest.name,
                            fragment.tableName,
                            groupId,
                            autotest.definition
                        )
                        count++
                    }
                    return count
                }
                Log.d(TAG, "UsedAutotests parse FAILED.")
                return -1
            }
            return -2
        }

        private fun showGroupInsertError(fragment: AutotestSelectionFragment) {
            Dialogs.showErrorMessage(fragment.activity, "Error inserting group when importing from file.")
        }
    }
}
