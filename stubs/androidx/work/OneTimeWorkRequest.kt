// Stand-in for androidx.work.OneTimeWorkRequest (not served on Maven Central): which worker to run
// once, and how long to wait before a retry.
package androidx.work

import java.util.concurrent.TimeUnit

class OneTimeWorkRequest private constructor(
    val workerClass: Class<out ListenableWorker>,
    val backoffPolicy: BackoffPolicy,
    val backoffDelayMs: Long
) {
    class Builder(private val workerClass: Class<out ListenableWorker>) {
        private var backoffPolicy = BackoffPolicy.LINEAR
        private var backoffDelayMs = 30_000L

        fun setBackoffCriteria(policy: BackoffPolicy, delay: Long, unit: TimeUnit): Builder {
            backoffPolicy = policy
            backoffDelayMs = unit.toMillis(delay)
            return this
        }

        fun build() = OneTimeWorkRequest(workerClass, backoffPolicy, backoffDelayMs)
    }
}
