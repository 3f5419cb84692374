/*
 * Builds a Handler for the main looper, asynchronous where possible, and exposes it as a coroutine
 * dispatcher. createHandler tries Handler.createAsync on API 28 and later, then the three-argument
 * constructor, and otherwise falls back to a plain Handler.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

@Volatile
private var choreographer: Choreographer? = null

/**
 * Null if creating the handler throws, because runCatching catches every failure, including
 * reflection errors from the API 28 path.
 */
val mainHandler: HandlerDispatcher? = runCatching {
    createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
}.getOrNull()


/**
 * Creates a [Handler] for [looper]; if [async] is set, an asynchronous one is
 * created where the platform offers a way to do so.
 */
fun createHandler(looper: Looper, async: Boolean): Handler {
    if (async) {
        if (Build.VERSION.SDK_INT >= 28) {
            val method: Method = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            )
            return method.invoke(null, looper) as Handler
        }
        try {
            val constructor: Constructor<Handler> = Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
            // Passing true as the third argument makes the handler asynchronous; if the
            // constructor is missing, control falls through to a plain Handler.
            return constructor.newInstance(looper, null, true)
        } catch (ignored: NoSuchMethodException) {
        }
    }
    return Handler(looper)
}
