// Stand-in for androidx.work.WorkManager (not served on Maven Central): runs each unique work off
// the main thread, REPLACE cancels the one of the same name, and Result.retry() runs the worker
// again after the linear backoff.
package androidx.work

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WorkManager private constructor(private val context: Context) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val works = HashMap<String, Job>()

    @Synchronized
    fun enqueueUniqueWork(name: String, policy: ExistingWorkPolicy, request: OneTimeWorkRequest) {
        when (policy) {
            ExistingWorkPolicy.REPLACE -> works.remove(name)?.cancel()
        }
        works[name] = scope.launch { run(name, request) }
    }

    private suspend fun run(name: String, request: OneTimeWorkRequest) {
        var retries = 0L
        while (true) {
            val worker = request.workerClass
                .getConstructor(Context::class.java, WorkerParameters::class.java)
                .newInstance(context, WorkerParameters(Data.EMPTY)) as CoroutineWorker
            val result = try {
                worker.doWork()
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Log.w(TAG, "work $name failed", t)
                return
            }
            if (result !is ListenableWorker.Result.Retry) return
            retries++
            when (request.backoffPolicy) {
                BackoffPolicy.LINEAR -> delay(request.backoffDelayMs * retries)
            }
        }
    }

    companion object {
        private const val TAG = "WorkManager"
        private var instance: WorkManager? = null

        /** One instance per application; a new application (as in each Robolectric test) gets its own. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WorkManager {
            val app = context.applicationContext
            instance?.takeIf { it.context === app }?.let { return it }
            instance?.scope?.coroutineContext?.get(Job)?.cancel()
            return WorkManager(app).also { instance = it }
        }
    }
}
