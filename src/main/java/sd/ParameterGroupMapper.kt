/*
 * Copies a collection's elements into an array by walking its iterator, not by trusting the
 * reported size. The iterator may yield fewer or more elements than that size. The one-argument
 * overload returns a fresh array, or the shared empty array when nothing is yielded. The
 * two-argument overload fills the caller's array if it is big enough, else builds one with the
 * same component type.
 */
package sd

object ParameterGroupMapper {

    /** shared zero-length array */
    @JvmField
    val EMPTY_ARRAY = arrayOfNulls<Any>(0)

    @JvmStatic
    fun collectionToArray(collection: Collection<*>): Array<Any?> {
        val size: Int = collection.size
        when (size) {
            // An empty collection shares one zero-length array instead of allocating a new one.
            0 -> return EMPTY_ARRAY
            else -> {
                val it: Iterator<*> = collection.iterator()
                if (!it.hasNext()) return EMPTY_ARRAY
                var array: Array<Any?> = arrayOfNulls<Any>(size)
                var i: Int = 0
                while (true) {
                    array[i++] = it.next()
                    if (i >= array.size) {
                        if (!it.hasNext()) {
                            return array
                        }
                        // Infix ushr binds looser than the arithmetic, so this is (size*3+1)/2: 4
                        // grows to 6, roughly 1.5x.
                        var newCapacity: Int = array.size * 3 + 1 ushr 1
                        // Only overflow can leave newCapacity at or below i; it is then capped
                        // near Int.MAX_VALUE.
                        if (newCapacity <= i) {
                            if (i >= 2147483645) throw OutOfMemoryError()
                            newCapacity = 2147483645
                        }
                        array = array.copyOf(newCapacity)
                    } else if (!it.hasNext()) {
                        // The iterator ended early, so the array is trimmed to the i elements
                        // actually read.
                        return array.copyOf(i)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun collectionToArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size: Int = collection.size
        if (size == 0) {
            // A null in slot 0 of the caller's array marks that no elements were written.
            if (array.isNotEmpty()) array[0] = null
            return array
        }
        val it: Iterator<*> = collection.iterator()
        if (!it.hasNext()) {
            if (array.isNotEmpty()) array[0] = null
            return array
        }
        // Built reflectively so the new array keeps the caller's element type.
        var curArray: Array<Any?> = if (size <= array.size) array else java.lang.reflect.Array.newInstance(
            array.javaClass.componentType, size) as Array<Any?>
        var i: Int = 0
        while (true) {
            curArray[i++] = it.next()
            if (i >= curArray.size) {
                if (!it.hasNext()) {
                    return curArray
                }
                var newCapacity: Int = curArray.size * 3 + 1 ushr 1
                if (newCapacity <= i) {
                    if (i >= 2147483645) throw OutOfMemoryError()
                    newCapacity = 2147483645
                }
                curArray = curArray.copyOf(newCapacity)
            } else if (!it.hasNext()) {
                if (curArray == array) {
                    // A null right after the last element marks where the data ends in the
                    // caller's array.
                    array[i] = null
                    return array
                }
                return curArray.copyOf(i)
            }
        }
    }
}
