/*
 * Shows the open project's structure tree in a ListView and carries out everything done to it.
 * Menu items start the project picker or the system pickers, and onActivityResult sends each
 * result, by request code, to the load, import, export, backup or save-as jobs. Tree edits,
 * clipboard moves, filtering and instrument downloads arrive as EventBus events on the main
 * thread. Most of them follow one order: change the tree and the project's structure list, call
 * markChanged, then refresh the tree. The tree, host, pending callback, backup folder and progress
 * dialog live in the companion object, so they outlive any one fragment instance and are shared
 * with the static helpers the jobs call back into.
 */
package mmo.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.dialog.MessageDialog
import app.dialog2.DateFilterDialog
import app.dialogs.ApplianceMismatchDialog
import app.dialogs.ElementListDialog
import app.filter.FilterCriteria
import app.measurement.ScheduleRecord
import app.measurements.ActivityCommunicator
import app.result.StructureResultHelper
import app.tree.StructureTree
import app.tree.TreeAdapter
import app.util.AsyncCaller
import app.util.Dialogs
import autotest.AutotestEntries
import com.anggrayudi.storage.file.DocumentFileCompat
import dialog.FileViewer
import events.BtEvent
import events.BtEventType
import events.BusMessage
import events.ElementsCreateEvent
import app.appliance.ObjectSetup
import app.dialogs.AddMultipleElementsDialog
import instrument.InstrumentFamily
import instrument.protocol.SigmaProtocol
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import measurements.TreeviewPage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import parser.ParseIssue
import parser.RecordParser
import project.ProjectFiles
import result.Failure
import result.Success
import si.melnerix.aPATInterLayerLibrary.InterLayerBase
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.TranslatorSupport.TranslatedGeneralObject
import si.melnerix.apat.PatApplication
import si.melnerix.apat.R
import storage.StorageUtils
import treeview.ProjectTree
import treeview.TreeNodeFactory
import kotlin.jvm.internal.Ref
import java.io.File

/**
 * Tab 0 of the project shell: the tree of the open project with its toolboxes. It opens, saves
 * and closes projects, carries out the tree commands the toolboxes, dialogs and the Bluetooth
 * code post on the EventBus, and filters the tree for the drawer's search.
 */
class treeviewFragment : Fragment() {

    /** The adapter of the tree list; stopLoading refreshes the list once a job has finished. */
    var loadingIndicator: TreeAdapter? = null

    /**
     * Set in onCreateView and cleared in onDestroyView; selectElement and moveFilterHit scroll it
     * to a row.
     */
    var treeList: ListView? = null
    /**
     * The list shows this view when the adapter has no rows.
     */
    var emptyView: TextView? = null
    /**
     * Read from the arguments newInstance stores under ARG_TITLE; the tag below comes from ARG_TAG
     * the same way.
     */
    var title: String? = null
    var fragmentTag: String? = null

    /** Index of the current hit while the tree is filtered. */
    var filterIndex = 0

    /** Element copied or cut with the toolbox, pasted by TREE_ELEMENT_PASTE. */
    var clipboardElement: StructureResultHelper? = null
    /**
     * True after a cut: paste then moves the element and empties the clipboard. False after a
     * copy: each paste makes a fresh copy and the clipboard stays filled.
     */
    var clipboardCut = false

    /** A downloaded appliance waiting for the user's choice in ApplianceMismatchDialog. */
    var pendingDownload: StructureObject? = null

    /**
     * hostActivity becomes null when the context does not implement ActivityCommunicator. A tree
     * kept from an earlier instance gets the new host as its registry.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as? ActivityCommunicator
        tree?.registry = hostActivity
    }

    override fun onDetach() {
        // The pager may drop this page while the activity goes on; only a finishing host is let go.
        if (activity?.isFinishing == true && hostActivity === activity) hostActivity = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        title = arguments?.getString(ARG_TITLE)
        fragmentTag = arguments?.getString(ARG_TAG)
        // The tree is a companion field, so a recreated fragment reuses the nodes and project
        // built before; only the first instance creates it.
        if (tree == null) {
            tree = ProjectTree(hostActivity)
        }
        // The list is shared too; loading only while it is empty keeps a recreated fragment from
        // appending the saved GUIDs a second time.
        if (recentProjects.isEmpty()) {
            recentProjects.addAll(RecentProjects.load(requireContext()))
        }
        // Every onEvent handler below depends on this registration; onDestroy removes it, so each
        // instance registers and unregisters once.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.treeview, container, false)
        val list = view.findViewById<ListView>(R.id.tree_list_tree)
        // tree!! holds because onCreate always runs before onCreateView and creates the tree when
        // it is missing.
        val adapter = TreeAdapter(requireActivity(), null, tree!!, 0, hostActivity)
        adapter.setSelectMode(true)
        adapter.setCheckedIcon(resources.getDrawable(android.R.drawable.arrow_down_float))
        adapter.setUncheckedIcon(resources.getDrawable(android.R.drawable.arrow_up_float))
        list.adapter = adapter
        // A click selects the row in the adapter, hands the element to the host, then toggles its
        // expansion, in that order.
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val element = adapter.getElementAt(position)
            adapter.onItemClick(element)
            hostActivity?.setSelectedElement(element)
            adapter.onItemToggled(element)
        }
        // A long click selects the element the same way and asks for the name/comment editor over
        // the EventBus.
        list.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, position, _ ->
            val element = adapter.getElementAt(position)
            adapter.onItemClick(element)
            hostActivity?.setSelectedElement(element)
            val event = BtEvent()
            event.type = BtEventType.TREE_ELEMENT_EDIT_NAME_COMMENT
            EventBus.getDefault().post(event)
            // Returning true consumes the long press, so the ordinary click listener does not
            // toggle the node as well.
            true
        }
        emptyView = view.findViewById(R.id.tree_empty_tree)
        list.emptyView = emptyView
        treeList = list
        // The adapter is kept under this name; filter and selectElement return early or skip their
        // adapter step while it is null.
        loadingIndicator = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read first, because the branch below rebuilds the tree only when a project is still
        // active but the shared tree has no nodes.
        val active = InterLayerBase.getActiveProject()
        val toOpen = activity?.intent?.getStringExtra(EXTRA_PROJECT_TO_OPEN)
        if (toOpen != null) {
            // Opened from the retest list: the extra names the project to load, once.
            activity?.intent?.removeExtra(EXTRA_PROJECT_TO_OPEN)
            openProject(toOpen, projectsDirectory())
        } else if (active != null && tree!!.nodeList.isEmpty() && active.get_baseStructureList() != null) {
            // The page was recreated while a project stayed open: build its tree again.
            tree!!.setProject(active)
            reloadTree(this)
        }
    }

    /**
     * Only the view references are dropped; the shared tree and host stay, and later calls use
     * these fields through ?. or null checks.
     */
    override fun onDestroyView() {
        loadingIndicator = null
        treeList = null
        emptyView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.treeview_menu_tree, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Handled items return true; any other id goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.tree_menu_open_project -> showPage(TreeviewPage.PROJECTS)
            R.id.tree_menu_save_project -> saveProject(null)
            // Both the explorer mode and the request code are REQUEST_SAVE_AS, so the chosen name
            // reaches saveProjectAs.
            R.id.tree_menu_save_project_as -> pickProject(REQUEST_SAVE_AS, REQUEST_SAVE_AS)
            R.id.tree_menu_close_project -> closeProject()
            // Any file type may be picked; the result comes back as REQUEST_IMPORT with the
            // content URI in data.
            R.id.tree_menu_import_project -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "*/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                startActivityForResult(intent, REQUEST_IMPORT)
            }
            // Share and JSON export open the picker in open-project mode but keep their own
            // request code, so the result starts the export instead of loading the project.
            R.id.tree_menu_share_project -> pickProject(REQUEST_OPEN_PROJECT, REQUEST_SHARE_ZIP)
            R.id.tree_menu_export_json -> pickProject(REQUEST_OPEN_PROJECT, REQUEST_EXPORT_JSON)
            // Upload needs an open project, which is passed on by its GUID.
            R.id.tree_menu_upload_project -> {
                val project = tree?.project
                if (project == null) {
                    Toast.makeText(activity, getString(R.string.open_project_toast), Toast.LENGTH_SHORT).show()
                } else {
                    uploadProject(this, project.get_GuId())
                }
            }
            R.id.tree_menu_pdf_report -> createPdfReport()
            // The picker is opened in backup mode; its result asks next for the target folder.
            R.id.tree_menu_copy_project -> startActivityForResult(Intent().setClassName(requireContext(), PROJECT_EXPLORER)
                .putExtra("OpenBackupSelection", REQUEST_BACKUP_PROJECT), REQUEST_BACKUP_PROJECT)
            // all is true, so the levels argument is not used and the whole tree below the top
            // elements is shown.
            R.id.tree_menu_expand_all -> expandTree(this, true, 0, null)
            R.id.tree_menu_collapse_all -> collapseTree()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * PROJECTS lets the user pick a project to open; TREE shows the tree of the open project.
     */
    fun showPage(page: TreeviewPage) {
        when (page) {
            TreeviewPage.PROJECTS -> {
                // Opening another project closes this one, so unsaved changes are offered a save.
                if (tree?.project?.get_projectHasChanged() == true) {
                    // Yes saves first, No discards; both then open the picker.
                    AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.save_before_close_tree)
                        .setPositiveButton(android.R.string.yes) { _, _ ->
                            saveProject(null)
                            // The picker opens as soon as saveProject returns; it does not wait
                            // for the save's callback.
                            pickProject(REQUEST_OPEN_PROJECT, REQUEST_OPEN_PROJECT)
                        }
                        .setNegativeButton(android.R.string.no) { _, _ -> pickProject(REQUEST_OPEN_PROJECT, REQUEST_OPEN_PROJECT) }
                        .show()
                } else {
                    pickProject(REQUEST_OPEN_PROJECT, REQUEST_OPEN_PROJECT)
                }
            }
            TreeviewPage.TREE -> refreshTree(this)
        }
    }

    /**
     * A new TreeviewCallbackImpl replaces any pending callback before the picker starts;
     * onActivityResult later calls onCancel or onComplete on it.
     */
    fun pickProject(explorerMode: Int, requestCode: Int) {
        val intent = Intent().setClassName(requireContext(), PROJECT_EXPLORER)
        intent.putExtra("OpenSaveFileDialog", explorerMode)
        setPendingCallback(TreeviewCallbackImpl())
        startActivityForResult(intent, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or one without data only reports the cancel, so none of the branches
        // below sees null data.
        if (resultCode != Activity.RESULT_OK || data == null) {
            pendingCallback?.onCancel()
            return
        }
        when (requestCode) {
            REQUEST_OPEN_PROJECT -> {
                val guid = data.getStringExtra("projectGuidName")
                // projectDir is the project's own folder; the project is looked up in its parent.
                val dir = data.getStringExtra("projectDir")?.let { File(it).parentFile } ?: projectsDirectory()
                if (guid != null) {
                    // The current project is reset before loading, so the tree is empty when the
                    // new one is built. With no GUID in the result, the open project stays.
                    resetProject(this, null)
                    openProject(guid, dir)
                }
            }
            // Runs on the main-thread lifecycleScope with a new empty ObjectRef; a result without
            // a URI does nothing.
            REQUEST_IMPORT -> data.data?.let { uri ->
                hostActivity?.showMessage("", getString(R.string.wait_please_tree), false)
                lifecycleScope.launch { resolveUriSuspend(uri, Ref.ObjectRef(), this@treeviewFragment) }
            }
            REQUEST_SHARE_ZIP -> {
                hostActivity?.showMessage("", getString(R.string.wait_please_tree), false)
                // The job runs on the IO dispatcher inside lifecycleScope, so it is cancelled when
                // the fragment is destroyed.
                lifecycleScope.launch(Dispatchers.IO) {
                    // The export jobs differ in the boolean passed: true for the shared zip, false
                    // for the JSON export below.
                    ExportProjectJob(data, REQUEST_SHARE_ZIP, this@treeviewFragment, true).invokeOnScope(this)
                }
            }
            REQUEST_EXPORT_JSON -> {
                hostActivity?.showMessage("", getString(R.string.wait_please_tree), false)
                lifecycleScope.launch(Dispatchers.IO) {
                    exportProjectSuspend(data, this@treeviewFragment, false, REQUEST_EXPORT_JSON)
                }
            }
            REQUEST_BACKUP_PROJECT -> {
                // The picked project's folder is copied into the folder the user picks next.
                backupDir = data.getStringExtra("projectDir")
                startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_BACKUP_FOLDER)
            }
            // The context is read on the main thread before the coroutine starts. source is null
            // when no project folder was kept.
            REQUEST_BACKUP_FOLDER -> data.data?.let { uri ->
                val context = requireContext()
                val source = backupDir?.let { DocumentFile.fromFile(File(it)) }
                lifecycleScope.launch(Dispatchers.IO) {
                    CopyFilesCoroutine(DocumentFileCompat.fromUri(context, uri), source, context, this@treeviewFragment).invokeWith(this)
                }
            }
            REQUEST_SAVE_AS -> {
                // A result without a name is ignored.
                val name = data.getStringExtra("projectGuidName")
                if (name != null) {
                    saveProjectAs(name)
                }
            }
        }
        // Called right after the dispatch, so for the coroutine branches it runs before those jobs
        // finish.
        pendingCallback?.onComplete()
    }

    /** Writes the PDF report of the open project and offers to view or share it. */
    fun createPdfReport() {
        // Without an open project only a toast is shown and no job starts.
        if (tree?.project == null) {
            Toast.makeText(activity, getString(R.string.open_project_toast), Toast.LENGTH_SHORT).show()
            return
        }
        hostActivity?.showMessage("", getString(R.string.wait_please_tree), false)
        // The report is built on the IO dispatcher; the rest of the block runs back on the main
        // thread. refresh takes down the wait message before a dialog appears.
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { CreatePdfReportCoroutine(this@treeviewFragment).invokeWith(this) }
            hostActivity?.refresh()
            if (result is Success) {
                MessageDialog.newInstance(
                    getString(R.string.pdf_report_tree),
                    getString(R.string.pdf_report_created_tree) + "\n" + result.file.absolutePath,
                    PdfReportDialogListener(this@treeviewFragment, result.file)
                ).show(parentFragmentManager, "pdf_report")
            } else if (result is Failure) {
                // Failure shows its message; a result that is neither Success nor Failure shows
                // nothing.
                Dialogs.showError2(result.message, activity)
            }
        }
    }

    /**
     * Uses the application context, so it also works while the fragment is not attached.
     */
    fun projectsDirectory(): File =
        StorageUtils.getStorageDirectory(PatApplication.getContext(), InterLayerBase.PROJECT_DIRECTORY, false)

    /**
     * Started on the main thread; reloadProject moves the load itself to the IO dispatcher.
     */
    fun openProject(guid: String, dir: File) {
        hostActivity?.showMessage("", getString(R.string.wait_please_tree), false)
        lifecycleScope.launch {
            reloadProject(tree, guid, dir)
        }
    }

    /**
     * Loads the project guid from the projects folder path and builds its tree; the host shows
     * the outcome.
     */
    suspend fun reloadProject(tree: StructureTree?, guid: String?, path: File?) {
        // The refresh takes down the wait message openProject put up, even though nothing is
        // loaded.
        if (guid == null || path == null) {
            hostActivity?.refresh()
            return
        }
        // Out-parameters: the load coroutine fills in the project and the result, and the status
        // step reads both.
        val projectRef = Ref.ObjectRef<BaseStructureProject?>()
        val resultRef = Ref.ObjectRef<Any>()
        try {
            // Only the load runs on the IO dispatcher; ProjectStatusCoroutine runs on the caller's
            // thread, the main thread when called from openProject.
            withContext(Dispatchers.IO) {
                LoadProjectCoroutine(projectRef, guid, path.absolutePath, resultRef)
            }
            ProjectStatusCoroutine(resultRef, this, tree as? ProjectTree, projectRef)
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Error opening project $guid", e)
            hostActivity?.refresh()
            hostActivity?.showNotice(getString(R.string.error_problem_parsing_file), getString(R.string.info_title))
            return
        }
        // Only when the tree now holds the very instance that was loaded is the project added to
        // the recent list and expanded two levels.
        val project = tree?.project
        if (project != null && project === projectRef.element) {
            RecentProjects.addRecent(recentProjects, project.get_GuId())
            expandTree(this, false, 2, null)
        }
    }

    fun saveProject(callback: TreeviewCallback?) {
        val project = tree?.project
        if (project == null) {
            Toast.makeText(activity, getString(R.string.open_project_toast), Toast.LENGTH_SHORT).show()
            return
        }
        // With no callback given, the tree is refreshed after the save.
        SaveProjectTask(tree, hostActivity, callback ?: RefreshTreeCallback(this)).execute(project)
    }

    fun saveProjectAs(name: String) {
        val project = tree?.project
        if (project == null) {
            Toast.makeText(activity, getString(R.string.open_project_toast), Toast.LENGTH_SHORT).show()
            return
        }
        // CreateNew gets the new name and the projects folder; a null result is reported with the
        // project-exists message.
        val newProject = BaseStructureProject.CreateNew(name, projectsDirectory().absolutePath)
        if (newProject == null) {
            Dialogs.showErrorMessage(activity, getString(R.string.project_exists_tree))
            return
        }
        // The new project is handed over both to the task and to execute; NoOpCallback means
        // nothing runs after it ends.
        SaveProjectAsTask(newProject, hostActivity, this, NoOpCallback()).execute(newProject)
    }

    fun closeProject() {
        // With no open project, closing does nothing.
        val project = tree?.project ?: return
        // Unchanged projects are reset at once; changed ones ask first, and Yes saves with
        // SaveProjectCallback instead of resetting here.
        if (project.get_projectHasChanged()) {
            AlertDialog.Builder(requireActivity())
                .setMessage(R.string.save_before_close_tree)
                .setPositiveButton(android.R.string.yes) { _, _ -> saveProject(SaveProjectCallback(this)) }
                .setNegativeButton(android.R.string.no) { _, _ -> resetProject(this, null) }
                .show()
        } else {
            resetProject(this, null)
        }
    }

    /**
     * hide(null) collapses from the top elements, and the refresh rebuilds the visible list.
     */
    fun collapseTree() {
        tree?.hide(null)
        tree?.refresh(false)
    }

    /** The element the host has selected, or null. */
    fun selectedElement(): StructureResultHelper? = hostActivity?.selectedElement as? StructureResultHelper

    /**
     * Each edit calls this after changing the tree, so the project is flagged as changed and the
     * host is told.
     */
    fun markChanged() {
        tree?.project?.set_projectHasChanged(true)
        hostActivity?.saveChanges()
    }

    /**
     * Selecting takes four steps: the adapter, the host, a refresh, then scrolling.
     */
    fun selectElement(element: StructureResultHelper?) {
        val adapter = loadingIndicator
        // The adapter is updated only when it exists and an element is given; null still clears
        // the host's selection.
        if (element != null && adapter != null) {
            adapter.selectNode(element, false)
        }
        hostActivity?.setSelectedElement(element)
        // The refresh comes before the lookup, so visibleNodes already contains nodes that were
        // just expanded.
        tree?.refresh(false)
        if (element != null) {
            // An element not shown gives -1 and the list is not scrolled; an element at visible
            // row 4 scrolls the list to row 4.
            val index = tree!!.visibleNodes.indexOf(element)
            if (index >= 0) treeList?.setSelection(index)
        }
    }

    /**
     * Delivered on the main thread. Events arriving while no tree exists are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BtEvent) {
        val structureTree = tree ?: return
        when (event.type) {
            BtEventType.TREE_REFRESH -> {
                markChanged()
                structureTree.refresh(false)
            }
            BtEventType.TREE_ELEMENT_ADDED -> addElement(event.data as? si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject)
            BtEventType.TREE_ELEMENT_DELETE -> confirmDelete()
            // The move commands act only on the host's selected element; without one nothing
            // happens.
            BtEventType.TREE_ELEMENT_MOVE_UP -> selectedElement()?.let {
                structureTree.moveUp(it)
                markChanged()
                structureTree.refresh(false)
            }
            BtEventType.TREE_ELEMENT_MOVE_DOWN -> selectedElement()?.let {
                structureTree.moveDown(it)
                markChanged()
                structureTree.refresh(false)
            }
            // Only a reference is kept; the copy is made at paste time, so changes made to the
            // element in between appear in the pasted copy.
            BtEventType.TREE_ELEMENT_COPY -> selectedElement()?.let {
                clipboardElement = it
                clipboardCut = false
            }
            BtEventType.TREE_ELEMENT_CUT -> selectedElement()?.let {
                clipboardElement = it
                clipboardCut = true
                structureTree.setCurrentNode(it)
            }
            BtEventType.TREE_ELEMENT_PASTE -> paste()
            BtEventType.TREE_MOVE_TO_ELEMENT_WITH_GUID -> moveToElement(event.data as? String)
            // -1 and +1 step back and forth through the filter hits with wrap-around.
            BtEventType.TREE_FILTER_MOVE_UP -> moveFilterHit(-1)
            BtEventType.TREE_FILTER_MOVE_DOWN -> moveFilterHit(1)
            BtEventType.TREE_ADD_DOWNLOADED_ELEMENTS -> addDownloadedElements(event.data as? List<*>)
            BtEventType.TREE_ADD_APPLIANCE_MEASUREMENT -> addApplianceMeasurement(event.data as? List<*>)
            BtEventType.MISSMATCH_UPDATE_CURRENT_APPLIANCE -> {
                // pendingDownload is cleared before use, so a repeated answer from the dialog does
                // nothing.
                val downloaded = pendingDownload
                pendingDownload = null
                val element = selectedElement()
                if (downloaded != null && element != null) updateAppliance(element, downloaded)
            }
            BtEventType.MISSMATCH_CREATE_NEW_APPLIANCE_FROM_DOWNLOAD -> {
                val downloaded = pendingDownload
                pendingDownload = null
                if (downloaded != null) {
                    addNewAppliance(downloaded)
                    markChanged()
                    tree?.refresh(false)
                }
            }
            // Cancelling drops the downloaded appliance.
            BtEventType.MISSMATCH_CANCEL_ACTION -> pendingDownload = null
            // The check keeps SAVE_PROJECT from showing the no-project toast when nothing is open.
            BtEventType.SAVE_PROJECT -> if (structureTree.project != null) saveProject(null)
            BtEventType.CLOSE_PROJECT -> resetProject(this, null)
            else -> {}
        }
    }

    /** Adds a new element of the chosen type under the selected element (or the top element). */
    fun addElement(baseObject: si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject?) {
        // Nothing is added without a tree, a project or a base object.
        val structureTree = tree ?: return
        val project = structureTree.project
        if (baseObject == null || project == null) return
        // Checked before any element is made, so the QR entry never reaches the tree.
        if (baseObject.id == ElementListDialog.qrBaseObjectId) {
            // "Appliance from QR" adds no element: it starts the scan whose result the shell reads (request code 8).
            val scan = Intent("com.google.zxing.client.melnerix.android.SCAN").putExtra("SAVE_HISTORY", false)
            try {
                requireActivity().startActivityForResult(scan, 8)
            } catch (e: Exception) {
                Dialogs.showAlertDialog(getString(R.string.alert_title), getString(R.string.must_install_barcode), this)
            }
            return
        }
        // The parent is the selected element, or else the first node; when that node is not a
        // StructureResultHelper the parent is null.
        val parent = selectedElement() ?: structureTree.nodeList.firstOrNull() as? StructureResultHelper
        val element = StructureResultHelper.fromBaseObject(baseObject)
        // The element goes into the tree and, two lines below, into the project's structure list;
        // reloadTree builds the tree from that list.
        structureTree.addChild(parent, element, true)
        // Expanding the parent makes the new child visible before selectElement scrolls to it.
        if (parent != null) structureTree.showNodeOnly(parent)
        project.get_baseStructureList().add(element.structureObject)
        markChanged()
        selectElement(element)
    }

    /**
     * Add many (AddMultipleElementsDialog): count elements of the chosen type under the selected
     * element, named prefix + number from startNumber (digitFormat is the spinner position: one
     * digit more), each with the dialog's default parameter values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ElementsCreateEvent) {
        // Like addElement: nothing happens without a tree, a project or a base object.
        val structureTree = tree ?: return
        val project = structureTree.project
        val baseObject = event.baseObject
        if (baseObject == null || project == null) return
        val values = HashMap<Int, String>()
        // Values are keyed by parameter index; a null value is stored as an empty string, a
        // duplicate index keeps the last value, and entries of any other type are skipped.
        event.parameters?.forEach { (it as? AddMultipleElementsDialog.ElementEntry)?.let { entry -> values[entry.index] = entry.value ?: "" } }
        val parent = selectedElement() ?: structureTree.nodeList.firstOrNull() as? StructureResultHelper
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        var element: StructureResultHelper? = null
        // A count of zero adds nothing but still marks the project changed and selects null, which
        // clears the selection.
        for (i in 0 until event.count) {
            element = StructureResultHelper.fromBaseObject(baseObject)
            // Example: prefix S, digitFormat 2 and startNumber 7 give the format %03d and the
            // names S007, S008, and so on.
            val name = (values[0] ?: "") + String.format("%0" + (event.digitFormat + 1) + "d", event.startNumber + i)
            // A missing or non-numeric value for parameter 215 becomes 0; the other missing values
            // are passed as null, except 255, which becomes an empty string.
            ObjectSetup.fillObjectFields(baseObject, element, name, values[195], values[212], values[215]?.toIntOrNull() ?: 0,
                null, values[255] ?: "", event.autotest, values[308], values[331], preferences)
            structureTree.addChild(parent, element, true)
            // Each element goes into the project's structure list as well as the tree.
            project.get_baseStructureList().add(element.structureObject)
        }
        if (parent != null) structureTree.showNodeOnly(parent)
        markChanged()
        // element holds the last one created, so the selection lands on the end of the batch.
        selectElement(element)
    }

    fun confirmDelete() {
        // The tree's removeNodes takes each node out of the host's checked set as it deletes it,
        // so the set handed over must be that one.
        val host = hostActivity ?: return
        if (host.checkedItems == null) host.setSelectedItems(LinkedHashSet<Any?>())
        // The cast assumes the host's set is a HashSet; the LinkedHashSet made above is one.
        @Suppress("UNCHECKED_CAST")
        val nodes = host.checkedItems as HashSet<Any?>
        // With nothing checked, the selected element alone is deleted.
        if (nodes.isEmpty()) selectedElement()?.let { nodes.add(it) }
        // With neither checked nor selected elements, no dialog is shown.
        if (nodes.isEmpty()) return
        AlertDialog.Builder(requireActivity())
            .setMessage(R.string.delete_message)
            .setPositiveButton(android.R.string.yes) { _, _ -> deleteNodes(nodes) }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    /**
     * The confirmed set is handed to the tree itself, not a copy.
     */
    fun deleteNodes(nodes: HashSet<Any?>) {
        // An enabled BusMessage is posted before the removal starts.
        val busMessage = BusMessage()
        busMessage.setEnabled(true)
        EventBus.getDefault().post(busMessage)
        // removeNodes runs through AsyncCaller; the callback below passes every outcome to
        // TreeItemDeleteCallback.
        AsyncCaller.execute2({ tree!!.removeNodes(nodes) }, object : AsyncCaller.Callback {
            val delegate = TreeItemDeleteCallback(this@treeviewFragment)
            override fun onSuccess(data: Any?) {
                delegate.onSuccess(data)
                // Only a non-negative numeric result also clears the checks, marks the project
                // changed and drops the selection; any other result reaches the delegate alone.
                if (data is Number && data.toInt() >= 0) {
                    checkedItemsCleared()
                    markChanged()
                    hostActivity?.setSelectedElement(null)
                }
            }

            override fun onFailure(e: Exception) = delegate.onFailure(e)

            override fun onProgress(progress: String) = delegate.onProgress(progress)
        })
    }

    /**
     * Clears both the adapter's selected items and the host's checked set.
     */
    fun checkedItemsCleared() {
        loadingIndicator?.mSelectedItems?.clear()
        hostActivity?.checkedItems?.clear()
    }

    /**
     * Paste needs a tree, a filled clipboard and a selected target; without any of them nothing
     * happens.
     */
    fun paste() {
        val structureTree = tree ?: return
        val source = clipboardElement ?: return
        val target = selectedElement() ?: return
        // An element cannot go into itself or into one of its own descendants.
        if (isInSubtree(target.structureObject, source.structureObject)) return
        // Cut moves the original object; copy leaves the source where it is.
        if (clipboardCut) {
            // Cut moves the element with its subtree into the target.
            structureTree.setCurrentNode(source)
            // The element is taken out of its old parent's child list first; without this it would
            // sit under both parents.
            source.structureObject.parent?.childList?.remove(source.structureObject)
            source.structureObject.setParent(target.structureObject)
            // Both the parent reference and the stored parent id change; the id is the target's
            // treeGuid.
            source.structureObject.setParentId(target.treeGuid)
            target.structureObject.childList.add(source.structureObject)
            structureTree.drop(target, 1)
            // After a move the clipboard is empty, so a second paste cannot move the same element
            // again.
            clipboardElement = null
        } else {
            // Copy clones the source and its whole subtree under the target.
            copySubtree(source.structureObject, target)
        }
        structureTree.showNodeOnly(target)
        markChanged()
        structureTree.refresh(false)
    }

    /**
     * Walks up from node through its parents and answers true when it meets root, including when
     * node is root. Example: for a grandchild of root, the loop takes two steps and returns true.
     */
    fun isInSubtree(node: StructureObject?, root: StructureObject): Boolean {
        var current = node
        while (current != null) {
            if (current === root) return true
            current = current.parent
        }
        return false
    }

    /**
     * Depth-first: each clone goes into the tree under the target and into the project's structure
     * list, then its children follow under the clone.
     */
    fun copySubtree(source: StructureObject, target: StructureResultHelper) {
        // When CloneRaw gives null, that node and its whole branch are skipped.
        val copy = source.CloneRaw() ?: return
        val element = StructureResultHelper.fromStructureObject(copy, true)
        tree!!.addChild(target, element, false)
        tree!!.project?.get_baseStructureList()?.add(copy)
        // The loop runs over a snapshot of the children, so changes to the list during the
        // recursion do not affect it.
        for (child in ArrayList(source.childList)) {
            copySubtree(child, element)
        }
    }

    /**
     * Without a tree or a GUID nothing happens.
     */
    fun moveToElement(guid: String?) {
        val structureTree = tree ?: return
        if (guid == null) return
        // Every node is cast to StructureResultHelper; the first whose treeGuid matches is used,
        // and if none matches nothing happens.
        val element = structureTree.nodeList.firstOrNull { (it as StructureResultHelper).treeGuid == guid } as? StructureResultHelper
            ?: return
        // Every ancestor is expanded so the element is in the visible list.
        var parent = structureTree.getParent(element)
        while (parent != null) {
            structureTree.showNodeOnly(parent)
            parent = structureTree.getParent(parent)
        }
        structureTree.refresh(false)
        selectElement(element)
    }

    /**
     * Delivered on the main thread; offset selects the action and any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(criteria: FilterCriteria) {
        when (criteria.offset) {
            // name search: length is the field, index 5 contains / 6 starts with
            2 -> filter("${criteria.length}:${criteria.name ?: ""}:${criteria.index}")
            1 -> {
                // length 6 filters by test date, any other value by retest date.
                val tag = if (criteria.length == 6) "test date" else "retest date"
                val dialog = DateFilterDialog.newInstance(tag)
                dialog.setListener(object : DateFilterDialog.FilterListener {
                    override fun onApplied(range: DateFilterDialog.DateRange) {
                        // Both ends of the range are written as dd.MM.yyyy and joined by '#'
                        // inside the field:value:mode constraint, with mode 0.
                        val format = org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy")
                        filter("$tag:${range.from.toString(format)}#${range.to.toString(format)}:0")
                    }

                    override fun onCancelled() {}
                })
                dialog.show(parentFragmentManager, "date_filter")
            }
            // Offset 3 clears the filter.
            3 -> clearFilter()
            // Offset 4 filters by the scanned appliance id, and only when a name is given.
            4 -> if (criteria.name != null) filter("SCAN_FILTER_APP_ID:${criteria.name}:0")
        }
    }

    /**
     * The constraint has the form field:value:mode.
     */
    fun filter(constraint: String) {
        // Without an adapter (no view) the filter is not applied.
        val adapter = loadingIndicator ?: return
        // The callback runs once filtering ends, with the number of hits: the tree is marked
        // filtered, the hit index goes back to the first hit, the count is posted and the tree is
        // refreshed.
        adapter.filter.filter(constraint) { count ->
            tree?.isFiltered = true
            filterIndex = 0
            postFilterResults(count)
            tree?.refresh(false)
        }
    }

    /**
     * The hit list is emptied and a count of 0 is posted, so listeners see the filter as gone.
     */
    fun clearFilter() {
        tree?.isFiltered = false
        tree?.setSelectedNodes(ArrayList<Any>())
        filterIndex = 0
        postFilterResults(0)
        tree?.refresh(false)
    }

    /**
     * Filtering and clearing the filter both report their hit count through this
     * TREE_FILTER_RESULTS event.
     */
    fun postFilterResults(count: Int) {
        val event = BtEvent()
        event.type = BtEventType.TREE_FILTER_RESULTS
        event.data = count
        EventBus.getDefault().post(event)
    }

    /**
     * With no hits, stepping does nothing.
     */
    fun moveFilterHit(step: Int) {
        val hits = tree?.selectedNodes ?: return
        if (hits.isEmpty()) return
        // Wraps in both directions. With 3 hits at index 0 and step -1: (-1 % 3 + 3) % 3 = 2. At
        // index 2 with step +1: (3 % 3 + 3) % 3 = 0.
        filterIndex = ((filterIndex + step) % hits.size + hits.size) % hits.size
        val element = hits[filterIndex] as StructureResultHelper
        hostActivity?.setSelectedElement(element)
        // The hit index itself is used as the list row to scroll to.
        treeList?.setSelection(filterIndex)
    }

    /**
     * Results downloaded from the instrument (raw records) become appliances: an appliance already
     * in the project (same id, parameter 194) gets the new measurements, any other one is added
     * under the selected element.
     */
    fun addDownloadedElements(records: List<*>?) {
        // Downloads are dropped when no project is open.
        val structureTree = tree ?: return
        if (structureTree.project == null) return
        // No project GUID is passed to the translation; an empty result ends here without marking
        // a change.
        val objects = translateRecords(records, null)
        if (objects.isEmpty()) return
        for (downloaded in objects) {
            // Each downloaded appliance is matched by its id; an unmatched one or one without an
            // id is added as new.
            val existing = findAppliance(applianceId(downloaded))
            if (existing != null) {
                structureTree.updateMeasurements(existing, downloaded)
                existing.setStatus(existing.resolveStatus())
            } else {
                addNewAppliance(downloaded)
            }
        }
        // Marked and refreshed once, after the whole batch.
        markChanged()
        structureTree.refresh(false)
    }

    /** Adds a downloaded appliance next to the selected appliance, or into the selected element. */
    fun addNewAppliance(downloaded: StructureObject) {
        // Nothing is added without a tree and an open project.
        val structureTree = tree ?: return
        val project = structureTree.project ?: return
        // The parent is the selected element, or else the first node.
        var parent = selectedElement() ?: structureTree.nodeList.firstOrNull() as? StructureResultHelper
        // When the selection is itself an appliance, its parent is used so the new appliance
        // becomes a sibling; when that parent is missing, the appliance itself stays the parent.
        if (parent != null && isApplianceType(parent.baseObjectId)) {
            parent = structureTree.getParent(parent) as? StructureResultHelper ?: parent
        }
        val element = StructureResultHelper.fromStructureObject(downloaded, true)
        element.setStatus(element.resolveStatus())
        structureTree.addChild(parent, element, false)
        project.get_baseStructureList().add(downloaded)
        if (parent != null) structureTree.showNodeOnly(parent)
    }

    /**
     * The measurements read for the selected appliance replace its measurements. When the result
     * names another appliance, the user chooses first (ApplianceMismatchDialog).
     */
    fun addApplianceMeasurement(records: List<*>?) {
        // Works only with a selected element, and only the first translated object is used.
        val element = selectedElement() ?: return
        val objects = translateRecords(records, null)
        val downloaded = objects.firstOrNull() ?: return
        val downloadedId = applianceId(downloaded)
        val selectedId = applianceId(element.structureObject)
        // The dialog appears only when both ids are present and differ ignoring case; a missing id
        // on either side updates the selection at once.
        if (!downloadedId.isNullOrEmpty() && !selectedId.isNullOrEmpty() && !downloadedId.equals(selectedId, ignoreCase = true)) {
            // Kept until one of the mismatch answers in onEvent uses or drops it.
            pendingDownload = downloaded
            ApplianceMismatchDialog.newInstance(
                getString(R.string.appliance_mismatch_title_tree),
                getString(R.string.appliance_mismatch_message_tree, downloadedId, selectedId),
                true
            ).show(parentFragmentManager, "appliance_mismatch")
            return
        }
        // The ids match, or at least one is missing, so the measurements go straight into the
        // selection.
        updateAppliance(element, downloaded)
    }

    /**
     * The status is worked out again after the measurements change, then the element is selected
     * again so the pages show the new data.
     */
    fun updateAppliance(element: StructureResultHelper, downloaded: StructureObject) {
        val structureTree = tree ?: return
        structureTree.updateMeasurements(element, downloaded)
        element.setStatus(element.resolveStatus())
        markChanged()
        selectElement(element)
    }

    /**
     * Objects that already are StructureObjects pass through unchanged. Any other non-null record
     * is parsed from its string form into schedule records, and those are translated afterwards.
     * All pass-through objects therefore come first in the result, followed by the translated
     * ones.
     */
    fun translateRecords(records: List<*>?, guid: String?): List<StructureObject> {
        val result = ArrayList<StructureObject>()
        if (records == null) return result
        // The active protocol picks both the translator and the measurement definitions, so the
        // two always match.
        val sigma = PatApplication.getSyncState() is SigmaProtocol
        val translator = InterLayerBase.getTranslator(InstrumentFamily.PAT_FAMILY, if (sigma) "22" else "85")
        val definitions = InterLayerBase.loadOldMeasurementObjects(if (sigma) "SigmaPat" else "DeltaPat")
        val instrument = InterLayerBase.getLastInstrument()
        val scheduleRecords = ArrayList<ScheduleRecord>()
        val issues = ArrayList<ParseIssue>()
        // Null records are skipped.
        for (record in records) {
            if (record is StructureObject) {
                result.add(record)
            } else if (record != null) {
                // A RuntimeException from one record is logged and skipped; schedule records
                // already collected from earlier records are kept.
                try {
                    translator.parseRecords(definitions, record.toString(), instrument, scheduleRecords, issues, ArrayList())
                } catch (e: RuntimeException) {
                    Log.e(TAG, "Error parsing downloaded record", e)
                }
            }
        }
        // Each schedule record is translated on its own; one that fails or yields no structure
        // object is left out.
        for (scheduleRecord in scheduleRecords) {
            try {
                TranslatedGeneralObject.TranslateOldObject<Any>(guid, scheduleRecord, instrument)?.get_structureObject()?.let { result.add(it) }
            } catch (e: Exception) {
                Log.e(TAG, "Error translating record", e)
            }
        }
        // Parse issues are only counted in the log; they do not stop the translation.
        if (issues.isNotEmpty()) Log.w(TAG, "${issues.size} parse issues in downloaded records")
        return result
    }

    /**
     * Only these three base object ids are treated as appliances by addNewAppliance and
     * findAppliance.
     */
    fun isApplianceType(baseObjectId: Int) = baseObjectId == 35 || baseObjectId == 42 || baseObjectId == 54

    /**
     * The id is the first raw value of parameter 194; a missing parameter or one with no values
     * gives null.
     */
    fun applianceId(structureObject: StructureObject): String? {
        val parameter = structureObject.structureParameters.getById(194) ?: return null
        return if (parameter.values.size > 0) parameter.values[0].rawValue else null
    }

    /**
     * The first appliance-type node whose id matches ignoring case wins.
     */
    fun findAppliance(id: String?): StructureResultHelper? {
        // A missing or empty id never matches, so such downloads are always added as new
        // appliances.
        if (id.isNullOrEmpty()) return null
        // Every node is cast to StructureResultHelper; a node whose own id is null never equals
        // id.
        return tree?.nodeList?.firstOrNull {
            val helper = it as StructureResultHelper
            isApplianceType(helper.baseObjectId) && applianceId(helper.structureObject).equals(id, ignoreCase = true)
        } as? StructureResultHelper
    }

    /** Lists the GUIDs of the last opened projects, newest first. */
    object RecentProjects {
        /**
         * The preference holds the GUIDs joined by ';'.
         */
        const val PREF_KEY = "recent_projects"
        const val MAX_RECENT = 10

        /**
         * A null GUID changes nothing.
         */
        fun addRecent(recent: MutableList<String>, guid: String?) {
            if (guid == null) return
            // A duplicate moves to the front instead of appearing twice: [A, B] plus B gives [B,
            // A].
            recent.remove(guid)
            recent.add(0, guid)
            // Trimmed from the end, so at most MAX_RECENT entries remain and the oldest ones go.
            while (recent.size > MAX_RECENT) recent.removeAt(recent.size - 1)
            // Each change is written back at once.
            save(PatApplication.getContext(), recent)
        }

        /**
         * A missing preference reads as an empty string; empty pieces are dropped, so it yields an
         * empty list.
         */
        fun load(context: Context): List<String> =
            PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY, "")!!
                .split(";").filter { it.isNotEmpty() }

        fun save(context: Context?, recent: List<String>) {
            // Without a context nothing is written.
            if (context == null) return
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_KEY, recent.joinToString(";")).apply()
        }
    }

    /**
     * State shared by every instance and by the static helpers the jobs call.
     */
    companion object {
        const val TAG = "APAT>Treeview"
        const val ARG_TITLE = "title"
        const val ARG_TAG = "tag"
        const val EXTRA_PROJECT_TO_OPEN = "project_to_open"
        const val REQUEST_OPEN_PROJECT = 10006
        const val REQUEST_SAVE_AS = 10007
        const val REQUEST_IMPORT = 20001
        const val REQUEST_SHARE_ZIP = 20006
        const val REQUEST_EXPORT_JSON = 20010
        const val REQUEST_BACKUP_PROJECT = 10012
        const val REQUEST_BACKUP_FOLDER = 20012
        const val PROJECT_EXPLORER = "filepicker.ProjecttExplorerActivity"

        /** The host activity; the jobs report their progress and outcome through it. */
        @JvmField
        var hostActivity: ActivityCommunicator? = null

        /**
         * Created by the first onCreate and kept across instances; resetProject empties it but
         * does not drop it.
         */
        private var tree: ProjectTree? = null

        /**
         * Set by pickProject and read once the picker returns.
         */
        private var pendingCallback: TreeviewCallback? = null

        /** The folder of the project picked for a copy, until the target folder is picked. */
        private var backupDir: String? = null

        /**
         * At most one: uploadProject dismisses the previous one before showing a new one.
         */
        private var progressDialog: ProgressDialog? = null

        @JvmField
        val recentProjects: MutableList<String> = ArrayList()

        /**
         * The title and tag go into the arguments, which onCreate reads back.
         */
        @JvmStatic
        fun newInstance(title: String?, tag: String?): treeviewFragment {
            val fragment = treeviewFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_TAG, tag)
            fragment.arguments = args
            return fragment
        }

        /**
         * The same host that getProgressView returns.
         */
        @JvmStatic
        fun getActivityCommunicator(): ActivityCommunicator? = hostActivity

        /**
         * Null until the first onCreate.
         */
        @JvmStatic
        fun getStructureTree(): ProjectTree? = tree

        /** The host's progress message; refresh() takes it down. */
        @JvmStatic
        fun getProgressView(): ActivityCommunicator? = hostActivity

        /** The upload progress dialog while an upload runs. */
        @JvmStatic
        fun getProgressDialog(): ProgressDialog? = progressDialog

        /**
         * Expands the tree below node (null: the top elements): all levels when all is true,
         * otherwise the given number of levels.
         */
        @JvmStatic
        fun expandTree(fragment: treeviewFragment, all: Boolean, levels: Int, node: StructureResultHelper?) {
            // Without a tree nothing happens. The fragment is used only to refresh its adapter.
            val structureTree = tree ?: return
            if (all) {
                structureTree.show(node)
            } else {
                expandLevels(structureTree, node, levels)
            }
            structureTree.refresh(false)
            fragment.loadingIndicator?.notifyDataSetChanged()
        }

        /**
         * Example: levels 2 from the top shows the top elements and expands each of their children
         * once; the grandchildren appear but stay collapsed.
         */
        private fun expandLevels(structureTree: StructureTree, node: StructureResultHelper?, levels: Int) {
            // Levels of zero or fewer end the recursion.
            if (levels <= 0) return
            // node null means the top elements.
            structureTree.showNodeOnly(node)
            for (child in structureTree.getChildren(node)) {
                expandLevels(structureTree, child as StructureResultHelper, levels - 1)
            }
        }

        /**
         * Rebuilds the visible list and tells the fragment's adapter, if it has a view.
         */
        @JvmStatic
        fun refreshTree(fragment: treeviewFragment) {
            tree?.refresh(false)
            fragment.loadingIndicator?.notifyDataSetChanged()
        }

        /** Builds the tree again from the open project's structure list. */
        @JvmStatic
        fun reloadTree(fragment: treeviewFragment) {
            // Without a tree or an open project nothing is rebuilt.
            val structureTree = tree ?: return
            val project = structureTree.project ?: return
            val result = ProjectFiles.buildTree(TreeNodeFactory(structureTree), project.get_baseStructureList(), 1, false)
            // A code of -1 shows the message, but the tree is still refreshed with whatever was
            // built.
            if (result.code() == -1) {
                hostActivity?.showNotice(result.message(), "")
            }
            refreshTree(fragment)
        }

        /** Tells the pages again which element is selected, e.g. after its data changed. */
        @JvmStatic
        fun refreshSelection(fragment: treeviewFragment) {
            // The selection is set again to the same element, so every page reads it afresh.
            val element = hostActivity?.selectedElement
            hostActivity?.setSelectedElement(element)
            refreshTree(fragment)
        }

        /** Closes the open project: the tree is emptied and the pages lose their element. */
        @JvmStatic
        fun resetProject(fragment: treeviewFragment, callback: TreeviewCallback?) {
            // The filter is turned off and its hits dropped before the nodes are cleared, so no
            // stale hits remain.
            val structureTree = tree
            if (structureTree != null) {
                structureTree.isFiltered = false
                structureTree.setSelectedNodes(null)
                structureTree.clear()
                structureTree.setProject(null)
                structureTree.refresh(false)
            }
            fragment.clipboardElement = null
            fragment.loadingIndicator?.mSelectedItems?.clear()
            // The pages lose their element and the title is emptied before the host is told to
            // save its state.
            hostActivity?.setSelectedElement(null)
            hostActivity?.setTitle2("")
            hostActivity?.saveChanges()
            // The callback runs last, after the tree and the host are reset.
            callback?.onSuccess()
        }

        /**
         * Replaces any callback still pending.
         */
        @JvmStatic
        fun setPendingCallback(callback: TreeviewCallback?) {
            pendingCallback = callback
        }

        /**
         * The translator that writes the instrument raw data into an exported project (the record
         * format of the connected instrument family: 22 for Sigma, 85 otherwise).
         */
        @JvmStatic
        fun exportFileName(fragment: treeviewFragment): RecordParser? {
            // Chooses by the active protocol, the same way translateRecords does.
            val sigma = PatApplication.getSyncState() is SigmaProtocol
            return InterLayerBase.getTranslator(InstrumentFamily.PAT_FAMILY, if (sigma) "22" else "85")
        }

        /** Offers the file to other apps through the app's FileProvider. */
        @JvmStatic
        fun shareFile(fragment: treeviewFragment, file: File) {
            // Only when the fragment is attached to an activity.
            val activity = fragment.activity ?: return
            FileViewer(activity, activity.packageName).share(file, activity)
        }

        /** Offers the file to other apps through the FileProvider with the given authority. */
        @JvmStatic
        fun shareFileWithAuthority(fragment: treeviewFragment, authority: String?, file: File) {
            // Only when the fragment is attached to an activity.
            val activity = fragment.activity ?: return
            // A null authority falls back to the app's own FileProvider through shareFile.
            if (authority == null) {
                shareFile(fragment, file)
                return
            }
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "application/octet-stream"
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, authority, file))
            // The receiving app gets read access to the content URI only through this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(intent, file.name))
        }

        /** Hands the JSON export on: shared under the authority read from the settings. */
        @JvmStatic
        fun sendExportFile(fragment: treeviewFragment, authority: String?, file: File) {
            // Passes everything through unchanged.
            shareFileWithAuthority(fragment, authority, file)
        }

        /** Shows the new export file in an app that can open it. */
        @JvmStatic
        fun handleExportFile(fragment: treeviewFragment, file: File) {
            // Only when the fragment is attached to an activity.
            val activity = fragment.activity ?: return
            FileViewer(activity, activity.packageName).view(file)
        }

        /** Uploads the project with the given GUID to the organizer server with a progress dialog. */
        @JvmStatic
        fun uploadProject(fragment: treeviewFragment, projectName: String) {
            // An unknown GUID shows the export error and starts no upload.
            val project = InterLayerBase.getProjectWithGuid(projectName)
            if (project == null) {
                Toast.makeText(fragment.activity, fragment.getString(R.string.export_project_error), Toast.LENGTH_LONG).show()
                return
            }
            // Any dialog from an earlier upload is dismissed first.
            progressDialog?.dismiss()
            val dialog = ProgressDialog(fragment.requireActivity())
            // The user cannot cancel the dialog; it goes only when the job ends or the export
            // warning is confirmed.
            dialog.setCancelable(false)
            dialog.setTitle(R.string.upload_tree)
            dialog.setMessage("0 %")
            dialog.show()
            progressDialog = dialog
            // The export and the upload run off the main thread; the dialog goes on the main thread.
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    ExportProjectCoroutine(fragment, project, projectName)
                } finally {
                    // finally with NonCancellable lets the dismissal run after success, failure or
                    // cancellation of the scope, and it runs on the main thread.
                    withContext(NonCancellable + Dispatchers.Main) {
                        dialog.dismiss()
                        // The identity check leaves the field alone when a newer upload has
                        // already put its own dialog there.
                        if (progressDialog === dialog) progressDialog = null
                    }
                }
            }
        }

        /** The user read the export warning: the upload dialog goes and the host is refreshed. */
        @JvmStatic
        fun onExportWarningConfirmed(fragment: treeviewFragment, projectName: String) {
            // Dismisses any upload dialog and forgets it before refreshing the host.
            progressDialog?.dismiss()
            progressDialog = null
            Log.i(TAG, "Export warning confirmed for $projectName")
            hostActivity?.refresh()
        }

        /**
         * The work of a DeferredTreeCall, run off the main thread: expands the tree depth levels
         * below element and returns element's row in the visible list (-1 when not shown).
         */
        @JvmStatic
        fun runDeferredCall(
            viewMode: Int, rootIndex: Int, depth: Int, fragment: treeviewFragment?, title: String?, iconRes: Int,
            keyPrefix: String?, key: String?, path: String?, listener: AutotestEntries?, label: String?, tag: String?,
            element: StructureResultHelper?
        ): Any? {
            // Without a tree the call gives -1.
            val structureTree = tree ?: return -1
            Log.d(TAG, "Deferred call $title ($tag, $label) mode $viewMode from $rootIndex")
            // element null expands from the top elements.
            expandLevels(structureTree, element, depth)
            // Off the main thread the views are not told; only the visible list is rebuilt. The
            // task's callback refreshes the tree on the main thread.
            structureTree.flatCache = null
            // With no element, rootIndex comes back unchanged; otherwise the element's row in the
            // rebuilt visible list.
            return if (element == null) rootIndex else structureTree.visibleNodes.indexOf(element)
        }
    }
}
