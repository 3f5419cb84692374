package mmo.base

/**
 * Outcome callbacks of the tree page's jobs. Each job reports through one pair of these
 * (success/failure, start/stop, save ok/failed, cancel/complete), so every method has an empty
 * default and an implementation overrides only the pair its job calls.
 */
interface TreeviewCallback {
    fun onSuccess() {}

    fun onFailure() {}

    fun onStart() {}

    fun onStop() {}

    fun onSaveOk() {}

    fun onSaveFailed() {}

    fun onCancel() {}

    fun onComplete() {}
}
