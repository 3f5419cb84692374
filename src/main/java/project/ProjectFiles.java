package project;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.result.StructureResultHelper;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import treeview.TreeNodeFactory;

/**
 * File helpers for the open project.
 */
public abstract class ProjectFiles {

    /**
     * Makes sure the file and its folder exist, with the attachments folder ("docs") beside it, so
     * attachments can be stored next to it. An existing file is left as it is.
     */
    public static void ensureFile(String path) throws IOException {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create folder " + folder.getAbsolutePath());
        }
        File attachments = new File(folder, "docs");
        if (!attachments.exists() && !attachments.mkdirs()) {
            throw new IOException("Cannot create folder " + attachments.getAbsolutePath());
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Cannot create file " + file.getAbsolutePath());
        }
    }

    /**
     * Puts the project's structure objects into the factory's tree: every object without a parent
     * with its children in child-list order. An object whose parent is not in the list has no
     * parent either, so it becomes a top node too and is still written back on save.
     *
     * @param objects        the project's structure list (already linked to parents and children)
     * @param expandLevels   levels shown expanded below the top objects (0: top objects only)
     * @param notifyObservers whether the tree's views hear about each added node
     * @return code 0 and the number of added nodes in the message, or code -1 with the reason
     */
    public static BuildResult buildTree(TreeNodeFactory factory, List objects, int expandLevels, boolean notifyObservers) {
        if (factory == null || factory.tree == null) {
            return new BuildResult(-1, "No tree to build the project into.");
        }
        if (objects == null) {
            return new BuildResult(-1, "The project has no structure list.");
        }
        int count = 0;
        try {
            factory.tree.clear();
            for (Object item : objects) {
                StructureObject object = (StructureObject) item;
                if (object.getParent() != null) {
                    continue;
                }
                if (!isTopObject(object)) {
                    Log.w("APAT>ProjectFiles", "Parent not found for " + object);
                }
                count += addSubtree(factory, null, object, 0, expandLevels, notifyObservers);
            }
        } catch (RuntimeException e) {
            Log.e("APAT>ProjectFiles", "Error building tree", e);
            String reason = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            return new BuildResult(-1, "Error building project tree: " + reason);
        }
        factory.tree.refresh(false);
        return new BuildResult(0, String.valueOf(count));
    }

    private static boolean isTopObject(StructureObject object) {
        String parentId = object.getParentId();
        return parentId == null || parentId.isEmpty() || parentId.equals("-1");
    }

    private static int addSubtree(TreeNodeFactory factory, StructureResultHelper parent, StructureObject object,
                                  int level, int expandLevels, boolean notifyObservers) {
        StructureResultHelper helper = factory.add(parent, object, notifyObservers);
        int count = 1;
        for (StructureObject child : object.getChildList()) {
            count += addSubtree(factory, helper, child, level + 1, expandLevels, notifyObservers);
        }
        if (level < expandLevels && !object.getChildList().isEmpty()) {
            factory.tree.showNodeOnly(helper);
        }
        return count;
    }

    /**
     * Outcome of buildTree: code 0 on success, -1 on failure with a message for the user.
     */
    public static final class BuildResult {
        private final int code;
        private final String message;

        public BuildResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int code() {
            return code;
        }

        public String message() {
            return message;
        }
    }
}
