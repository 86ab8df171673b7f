// Stand-in for androidx.work.ExistingWorkPolicy (not served on Maven Central).
package androidx.work

enum class ExistingWorkPolicy {
    /** Cancels the pending or running work of the same name and runs the new request instead. */
    REPLACE
}
