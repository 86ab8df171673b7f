// Stand-in for androidx.work.ListenableWorker (not served on Maven Central): the base of every
// worker, with the results that tell WorkManager whether to run it again.
package androidx.work

import android.content.Context

abstract class ListenableWorker(appContext: Context, params: WorkerParameters) {
    val applicationContext: Context = appContext.applicationContext
    val inputData: Data = params.inputData

    sealed class Result {
        class Success : Result()
        class Retry : Result()

        companion object {
            @JvmStatic
            fun success(): Result = Success()

            @JvmStatic
            fun retry(): Result = Retry()
        }
    }
}
