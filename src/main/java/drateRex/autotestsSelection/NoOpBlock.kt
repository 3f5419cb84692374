/*
 * Does nothing; it is run as the empty step after a failed import.
 */
package drateRex.autotestsSelection

class NoOpBlock {
    fun invokeWith() {
        // intentionally empty
    }
}
