/*
 * Refreshes the progress view, then passes the holder's file, if set, to handleExportFile.
 */
package mmo.base

import kotlin.jvm.internal.Ref
import java.io.File

fun applyExportFileSuspend(
    holder: Ref.ObjectRef<File?>,
    fragment: treeviewFragment
) {
    treeviewFragment.getProgressView()?.refresh()

    holder.element?.let {
        treeviewFragment.handleExportFile(fragment, it)
    }
}
