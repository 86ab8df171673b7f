// Stand-in for androidx.work.BackoffPolicy (not served on Maven Central).
package androidx.work

enum class BackoffPolicy {
    /** The n-th retry waits n times the backoff delay. */
    LINEAR
}
