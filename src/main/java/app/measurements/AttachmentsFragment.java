/*
 * Lists the file attachments of the tree element currently selected in the host activity and lets
 * the user open, add or delete them. The host is reached only through the ActivityCommunicator
 * captured in onAttach. The selection is re-read from it in onResume, on becoming visible, and on
 * EventBus TREE_ELEMENT_SELECTED events, and populateList then rebuilds the ListView. Tapping a
 * text attachment opens it in the comment editor; other types go to a viewer through a
 * FileProvider URI. A long press starts a contextual action mode whose delete removes the file and
 * the list entry, saves the project and repopulates the list.
 */
package app.measurements;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.result.StructureResultHelper;
import attachments.AttachmentLauncher;
import attachments.AttachmentsAdapter;
import app.util.LogTag;
import storage.StorageUtils;
import project.ProjectFiles;
import mmo.base.attachments.CommentEnterActivity;
import app.util2.MimeTypes;
import events.BtEvent;
import events.BtEventType;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;

public class AttachmentsFragment extends Fragment {
    public String logTag = "APAT>" + AttachmentsFragment.class.getSimpleName();
    /**
     * Controls only the debug log in onResume; with false, nothing is logged there.
     */
    public boolean loggingEnabled = false;
    /**
     * Survives recreation by being written in onSaveInstanceState and read back in onCreate under
     * the same bundle key; stays "???" unless newInstance or a restore sets it.
     */
    public String contentText = "???";
    /**
     * Set in onAttach, so anything that reads the selection or saves changes needs the fragment to
     * be attached first.
     */
    public ActivityCommunicator communicator;
    /**
     * Refreshed from the communicator rather than passed in; null means nothing is selected, and
     * populateList then empties the list.
     */
    public StructureResultHelper selectedElement;
    public ListView attachmentList;
    /**
     * Non-null while the contextual menu is open; the long-click handler starts a new mode only
     * when this is null, and onDestroyActionMode resets it.
     */
    public ActionMode actionMode = null;

    /**
     * Creates the fragment and sets contentText on it, which onSaveInstanceState then carries
     * across recreation.
     */
    public static AttachmentsFragment newInstance(String content, String tag) {
        AttachmentsFragment attachmentsFragment = new AttachmentsFragment();
        attachmentsFragment.contentText = content;
        attachmentsFragment.getTag();
        return attachmentsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Only activities implementing ActivityCommunicator can host this fragment; otherwise
            // the cast fails and is rethrown with a message naming the activity.
            communicator = (ActivityCommunicator) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implemenet activityCommunicator");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so onEvent receives BtEvents on the main thread
        // for the whole life of the instance.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        // The key must match the one used in onSaveInstanceState exactly, or the restored value is
        // silently skipped.
        if (savedInstanceState != null && savedInstanceState.containsKey("atachmentsFragment:Content"))
            contentText = savedInstanceState.getString("atachmentsFragment:Content");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.atachments_layout, container, false);
        // A retained instance is not destroyed on configuration changes, so its fields and its
        // EventBus registration carry over to the new activity.
        setRetainInstance(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both guards show a toast and return true to consume the item, so the add dialog opens
        // only when a project is open and an element is selected.
        if (InterLayerBase.getActiveProject() == null) {
            Toast.makeText(getActivity(), getString(R.string.open_project_toast), Toast.LENGTH_SHORT).show();
            return true;
        } else if(selectedElement == null) {
            Toast.makeText(getActivity(), getString(R.string.select_element_to_add_attachments), Toast.LENGTH_SHORT).show();
            return true;
        }

        switch (id) {
            case R.id.add_attachment: {
                try {
                    // Makes sure the project file exists before the type dialog opens; any failure
                    // is only printed, and the dialog is still shown.
                    ProjectFiles.ensureFile(InterLayerBase.getActiveProject().get_projectsPadfFile().getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This cast requires the host activity to be a MainPagerActivity, not just an
                // ActivityCommunicator.
                AttachmentLauncher.showAttachmentTypeDialog((MainPagerActivity) getActivity());
                break;
            }
            default: {
                // Returning false lets the activity or other fragments handle menu items this
                // fragment does not own.
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loggingEnabled) Log.d(LogTag.getLogTag(), "on Resume");

        // The selection may have changed while the fragment was paused, so it is fetched again;
        // the ListView is found in the activity's view hierarchy, not in this fragment's root
        // view.
        selectedElement = (StructureResultHelper) communicator.getSelectedElement();
        attachmentList = (ListView) getActivity().findViewById(R.id.attachmentListDisplay);
        populateList(selectedElement, attachmentList);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Unlike onResume and onEvent, this only refreshes the references and does not repopulate
        // the list.
        if (isVisibleToUser) { //when fragment is focused, update
            selectedElement = (StructureResultHelper) communicator.getSelectedElement();
            attachmentList = (ListView) getActivity().findViewById(R.id.attachmentListDisplay);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("atachmentsFragment:Content", contentText);
    }

    /* ************************************************************************************************
     * Marks the active project as changed and lets the activity save the changes.
     ************************************************************************************************ */
    public final void markProjectChanged() {
        // Assumes a project is open; the activity's saveChanges runs only after the changed flag
        // is set.
        InterLayerBase.getActiveProject().set_projectHasChanged(true);
        communicator.saveChanges();
    }

    public final void clearAttachments(){
    }

    /**
     * Rebuilds the list for the given element. A null element removes the adapter. If an element
     * is selected but no project is open, the adapter and click listeners are left as they were
     * and only the long-click handler is installed.
     */
    public final void populateList(StructureResultHelper selectedElement, ListView attachmentList) {
        if (selectedElement != null) {
            final AttachmentsAdapter adapter;
            if (InterLayerBase.getActiveProject() != null) {

                // Attachment entries are paths relative to the folder that holds the project file,
                // and taps resolve them against this folder.
                final String projPath = InterLayerBase.getActiveProject().get_projectsPadfFile().getParentFile().getAbsolutePath();
                final List<String> attachments = selectedElement.getStructureObject().getFileAttachments();

                adapter = new AttachmentsAdapter(getActivity(), R.layout.attachment_list_item, projPath, attachments);
                attachmentList.setAdapter(adapter);

                //register click on attachment
                attachmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> lView, View view, int position, long arg3) {
                        String clickedAttachment = (String) lView.getItemAtPosition(position);
                        // Backslash separators are normalised, so an entry "photos\a.jpg" resolves
                        // to projPath + "/photos/a.jpg".
                        String attachmentPath = clickedAttachment.replace("\\","/");
                        File attachmentFile = new File(projPath + "/" + attachmentPath);

                        String mimeType = MimeTypes.getMimeType(clickedAttachment);
                        Toast.makeText(getActivity(), mimeType, Toast.LENGTH_LONG).show();

                        // Any MIME type containing "text", such as "text/plain", is edited in
                        // place; every other type goes to an external viewer.
                        if (mimeType.contains("text")) {
                            String attachmentText = "";
                            try {
                                // If reading fails, the editor still opens with empty text but
                                // with the file name, so saving there writes to the same file.
                                attachmentText = StorageUtils.readTextFile(attachmentFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //edit text attachments in the comment dialog
                            Intent textCommentDialog = new Intent(getActivity(), CommentEnterActivity.class);
                            textCommentDialog.putExtra("existing_text", attachmentText);
                            textCommentDialog.putExtra("multi_line", true);
                            textCommentDialog.putExtra("existing_filename", attachmentFile.getAbsolutePath());
                            // The request is started on the activity, so result 2002 arrives in
                            // the activity's onActivityResult, not in this fragment's.
                            getActivity().startActivityForResult(textCommentDialog, 2002);
                        } else { //default android handler
                            // A content URI with a read grant lets the viewing app open the file
                            // without direct file access; the authority string must match a
                            // FileProvider the app declares.
                            Uri uri = FileProvider.getUriForFile(getActivity(), "si.melnerix.apat.provider", attachmentFile);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Log.w(logTag, "No activity to view " + mimeType, e);
                            }
                        }
                    }
                });

                // Flag the adapter while the list is scrolling
                attachmentList.setOnScrollListener(new ListView.OnScrollListener() {
                    @Override
                    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) { //AbsListView.OnScrollListener.SCROLL_STATE_IDLE == 0
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { //scroll not active
                            // When scrolling stops, the flag is cleared and notifyDataSetChanged
                            // redraws the visible rows with it off.
                            adapter.enabled = false;
                            adapter.notifyDataSetChanged();
                        } else { //scrolling
                            adapter.enabled = true;
                        }
                    }
                });
            }
            //register long click
            attachmentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press while a mode is already open is still consumed by returning
                    // true, so no item click follows it, but no second mode starts.
                    if (actionMode == null)
                        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new AttachmentActionCallback(position));

                    return true;
                }
            });
        } else {
            // attachmentList must already be found here, because a null element still dereferences
            // it.
            attachmentList.setAdapter(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BtEvent event) {

        if (event.getType() == BtEventType.CLOSE_PROJECT) {
            clearAttachments();
        }

        // A null selection leaves the current list as it is; only a non-null selection triggers a
        // repopulate.
        if (event.getType() == BtEventType.TREE_ELEMENT_SELECTED) {
            selectedElement = (StructureResultHelper) communicator.getSelectedElement();

            if (selectedElement != null) {
                attachmentList = (ListView) getActivity().findViewById(R.id.attachmentListDisplay);
                populateList(selectedElement, attachmentList);
            }
        }
    }

    /**
     * Remembers the row index at the moment of the long press, and delete acts on that index.
     */
    public final class AttachmentActionCallback implements ActionMode.Callback {
        public final int position;
        public AttachmentActionCallback(int position) {
            this.position = position;
        }
        @Override
        public boolean onCreateActionMode(ActionMode actionModeHolder, Menu menu) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.attachments_contextual_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionModeHolder, Menu menu) {
            // Returning false tells the framework the menu was not changed on prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionModeHolder, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.attachment_delete:
                    AlertDialog.Builder alertDB = new AlertDialog.Builder(getActivity());
                    alertDB.setTitle(getString(R.string.delete_item));
                    alertDB.setMessage(getString(R.string.delete_message));
                    alertDB.setPositiveButton(getString(R.string.OK),
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The entry is removed from the attachment list and the
                                    // project saved even when the file was already missing or
                                    // could not be deleted; the toasts report only the deletion
                                    // outcome.
                                    if (selectedElement != null) {
                                        List<String> attachments = selectedElement.getStructureObject().getFileAttachments();
                                        String clickedAttachment = InterLayerBase.getActiveProject().getAbsolutePath() + "/" + attachments.get(position).replace("\\","/");
                                        File attachmentFile = new File (clickedAttachment);
                                        if (attachmentFile.exists()) {
                                            if (attachmentFile.delete()) {
                                                Toast.makeText(getActivity(), getString(R.string.attachment_deleted), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getActivity(), getString(R.string.error_attachment_deleted), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        attachments.remove(position);
                                        saveProjectChanges(AttachmentsFragment.this);
                                    }
                                    // Finishing the mode runs onDestroyActionMode, which clears
                                    // actionMode; the list is then rebuilt so the removed row
                                    // disappears.
                                    actionMode.finish();
                                    updateList(AttachmentsFragment.this, selectedElement, attachmentList);
                                }
                            }
                    );
                    alertDB.setNegativeButton(getString(R.string.Cancel),
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel closes the dialog and the action mode without
                                    // touching files or the project.
                                    dialog.dismiss();
                                    actionMode.finish();
                                }
                            }
                    );
                    alertDB.show();
                    return true;
                default:
                    break;
            }
            // Unknown items are not consumed, so the action mode stays open.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionModeHolder) {
            // Without this reset, the long-click guard would block every later action mode.
            actionMode = null;
        }
    }

    /**
     * Static wrappers let the dialog listeners reach the fragment instance through
     * AttachmentsFragment.this.
     */
    public static void saveProjectChanges(AttachmentsFragment attachmentsFragment) {
        attachmentsFragment.markProjectChanged();
    }

    public static void updateList(AttachmentsFragment attachmentsFragment, StructureResultHelper selectedElement, ListView attachmentList) {
        attachmentsFragment.populateList(selectedElement, attachmentList);
    }

}
