/*
 * Resolves the URI to a path, then imports it, both on the IO dispatcher.
 */
package mmo.base

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import java.io.File

suspend fun CoroutineScope.resolveUriSuspend(uri: Uri, holder: Ref.ObjectRef<File?>, fragment: treeviewFragment) {
    // Awaited at once, so import never starts before resolution finishes.
    val importPath = async(Dispatchers.IO) { ResolveFilePathCoroutine(uri) }.await() as String?
    withContext(Dispatchers.IO) { ImportFileCoroutine(importPath, holder, fragment) }
}
