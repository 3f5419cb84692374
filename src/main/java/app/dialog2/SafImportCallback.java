package app.dialog2;

/**
 * Told when the user confirms the storage-access import dialog.
 */
public interface SafImportCallback {
    void onImport();
}
