// Stand-in for androidx.work.CoroutineWorker (not served on Maven Central): a worker whose work is
// a suspend function, run by the WorkManager stand-in off the main thread.
package androidx.work

import android.content.Context

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) :
    ListenableWorker(appContext, params) {

    abstract suspend fun doWork(): Result
}
