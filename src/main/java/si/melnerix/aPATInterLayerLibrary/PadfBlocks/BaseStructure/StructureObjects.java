/*
 * Keeps StructureObjects in list order and keeps two indexes beside the list: one from guid to
 * object, and one from attachment path to the guids of the objects that reference that path. add
 * fills both indexes, so lookups by guid only see objects inserted through add. ConnectObjects
 * uses the guid index to rebuild parent and child links and collects the root objects as anchor
 * nodes. removeByGui drops the object's references from the attachment index, deletes any file no
 * longer referenced, and then removes the object.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure;

import android.util.Log;

import storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * List of StructureObjects, indexed by guid and by the file attachments they reference.
 */
public class StructureObjects extends ArrayList<StructureObject> {
    /**
     * A second object added with the same guid replaces the first one here, while the list keeps
     * both.
     */
    private HashMap<String, StructureObject> structureObjectHash  = new HashMap<>();
    /**
     * A path's list shrinks as objects are removed, but the path itself stays as a key, even with
     * an empty list.
     */
    private HashMap<String, ArrayList<String>> structureObjectsFileHash = new HashMap<>();
    /**
     * Files waiting for deletion; deleteFilesMarkedForDeletion empties this queue.
     */
    private ArrayList<File> filesMarkedForDeletion = new ArrayList<>();

    /**
     * Filled by the last ConnectObjects call and handed out as the live list, so the next call
     * clears what callers already hold.
     */
    List<StructureObject> anchorNodes = new ArrayList<>();

    private static String TAG = "APAT>SOs";

    public StructureObjects() {}

    /// Connects a list of StructureObjects provided from the import and assigns correct values for their connections.
    // Objects without a valid parent id become anchor nodes.
    public List<StructureObject> ConnectObjects() {
        // clear connections
        anchorNodes.clear();

        // Every object is reset in its own pass before the second pass gives any parent new
        // children.
        for (StructureObject so: this) {
            so.ClearConnections();
        }

        for (StructureObject so: this) {
            // A null, empty or "-1" parent id makes the object a root. For example, parentId "-1"
            // puts it in anchorNodes with a null parent.
            if (so.getParentId() != null && !so.getParentId().isEmpty() && !so.getParentId().equals("-1") ){
                StructureObject parent = structureObjectHash.get(so.getParentId());
                // If the parent id matches no known guid, the object gets no parent link and is
                // not an anchor node either.
                if (parent == null) continue;
                so.setParent(parent);
                parent.getChildList().add(so);
            } else {
                anchorNodes.add(so);
                so.setParent(null);
            }
        }

        return anchorNodes;
    }

    /**
     * A failed delete is only logged, and the queue is cleared anyway, so that file is not tried
     * again.
     */
    public void deleteFilesMarkedForDeletion() {
        for (File f : filesMarkedForDeletion) {
            if (!StorageUtils.deleteFile(f))
                Log.e(TAG, "Error deleting file in deleteFilesMarkedForDeletion()");
        }
        filesMarkedForDeletion.clear();
    }

    public boolean existsByGuid(String guid) {
        return structureObjectHash.get(guid) != null;
    }

    /**
     *
     * @param guid - GUID of Structure Object
     * @return StructureObject
     * @throws NoSuchElementException if no object with the given guid exists
     */
    public StructureObject findByGuid(String guid) {
        StructureObject ret = structureObjectHash.get(guid);

        if (ret == null) {
            throw new NoSuchElementException(String.format("SO with %s guid not found", guid));
        }

        return ret;
    }

    public List<StructureObject> getAnchorNodes() {
        return anchorNodes;
    }

    /**
     *
     * @param guid GUID of an StructureObject
     * @param basePath directory the file attachments are relative to
     */
    public boolean removeByGui(String guid, String basePath) {
        // For an unknown guid, false is returned and nothing changes.
        if (!structureObjectHash.containsKey(guid)) return false;

        StructureObject soToBeDeleted = structureObjectHash.get(guid);

        if (soToBeDeleted == null) return false;

        // Check SO for FileAttachments
        for (String filePath : soToBeDeleted.getFileAttachments()) {
            // An object with a null guid leaves its attachments alone, so nothing is queued for
            // it.
            if (soToBeDeleted.getGuId() != null) {
                ArrayList<String> arrayListOfGuidsForCurrentFilePath = structureObjectsFileHash.get(filePath);
                if (arrayListOfGuidsForCurrentFilePath != null) {
                    // For example, if objects A and B share a path, removing A leaves [B] and
                    // queues nothing. Removing B afterwards empties the list and queues the file.
                    arrayListOfGuidsForCurrentFilePath.remove(soToBeDeleted.getGuId());
                    // if no other SO references the FileAttachment any more, add file to filesMarkedForDeletion
                    if (structureObjectsFileHash.get(filePath).size() == 0) {
                        // add filePath to filesMarkedForDeletion
                        File file = attachmentFile(basePath, filePath);
                        if (file != null)
                            filesMarkedForDeletion.add(file);
                    }
                } else {
                    // A path the index has never seen is queued at once.
                    File file = attachmentFile(basePath, filePath);
                    if (file != null)
                        filesMarkedForDeletion.add(file);
                }
            }
        }


        // Files are deleted before the object leaves the list, and this also deletes anything
        // queued earlier.
        deleteFilesMarkedForDeletion();
        structureObjectHash.remove(guid);

        return super.remove(soToBeDeleted);
    }

    /**
     * Turns backslashes into slashes and joins the result under basePath. Returns null when the
     * canonical path falls outside the canonical base, or when canonicalisation throws.
     */
    private static File attachmentFile(String basePath, String filePath) {
        File file = new File(basePath + "/" + filePath.replace("\\","/"));
        try {
            String base = new File(basePath + "/").getCanonicalPath();
            // The trailing separator makes this a real directory prefix. With base "/data/proj/",
            // the path "/data/project2/x" does not match.
            if (!base.endsWith(File.separator)) base = base + File.separator;
            if (file.getCanonicalPath().startsWith(base)) return file;
        } catch (IOException e) {
            Log.e(TAG, "Error resolving file attachment path");
            return null;
        }
        Log.e(TAG, "File attachment path outside of base directory");
        return null;
    }

    public void updateStructureObjectWithNewMeasurements(String guId, StructureObject updateObj) {
        // Throws when the guid is unknown. The message shows updateObj's tree guid, not guId.
        if (!structureObjectHash.containsKey(guId)) throw new NoSuchElementException(String.format("SO with %s guid not found", updateObj.getTreeGuid()));

        StructureObject original = structureObjectHash.get(guId);
        // Measurements, parameters and autotest are copied onto the existing instance, so code
        // that holds the original sees the changes.
        StructureObject.UpdateStructureObjectMeasurements(updateObj, original);
        original.overrideStructureParameters(updateObj.getStructureParameters());
        original.setStructureAutotest(updateObj.getStructureAutotest());
    }

    @Override
    public boolean add(StructureObject structureObject) {
        // Each attachment entry appends the guid again, so a path listed twice on one object
        // records that guid twice.
        structureObjectHash.put(structureObject.getGuId(), structureObject);

        // Check SO for FileAttachments
        for (String filePath : structureObject.getFileAttachments()) {
            if (structureObjectsFileHash.containsKey(filePath)) {
                structureObjectsFileHash.get(filePath).add(structureObject.getGuId());
            } else {
                structureObjectsFileHash.put(filePath, new ArrayList<String>(Arrays.asList(structureObject.getGuId())));
            }
        }

        return super.add(structureObject);
    }
}
