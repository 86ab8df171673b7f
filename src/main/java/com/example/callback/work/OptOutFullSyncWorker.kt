/*
 * Background job that fetches the signed-in user's opt-out phone hashes from a callable cloud
 * function and replaces the stored set in shared preferences with them. enqueue schedules it as
 * unique work. doWork first waits briefly for a signed-in user, then awaits the callable, which is
 * bridged into a coroutine. Failures ask WorkManager to retry with linear backoff.
 */
package com.example.callback.work

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

class OptOutFullSyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    companion object {
        private const val TAG = "OptOutFullSyncWorker"
        private const val UNIQUE_WORK_NAME = "opt_out_full_sync_work"

        fun enqueue(context: Context) {
            val req = OneTimeWorkRequest.Builder(OptOutFullSyncWorker::class.java)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
                .build()

            // REPLACE cancels any pending or running sync of the same name, so only the latest
            // request runs.
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                req
            )
        }
    }

    override suspend fun doWork(): Result {
        val uid = waitForCurrentUserUidOrNull()
        if (uid == null) {
            Log.d(TAG, "SKIP auth_not_ready")
            // Returning success here stops WorkManager from retrying while no user is signed in,
            // so a sync then needs a new enqueue.
            return Result.success()
        }

        return try {
            val res = callGetMyOptOutHashes()
            val data = res.data as? Map<*, *>
            // Null or blank entries are dropped, and a missing or non-list "hashes" field gives an
            // empty list, which empties the stored set.
            val hashes = (data?.get("hashes") as? List<*>)
                ?.mapNotNull { it?.toString()?.trim()?.takeIf(String::isNotBlank) }
                .orEmpty()

            val prefs = applicationContext.getSharedPreferences("callback_prefs", Context.MODE_PRIVATE)
            prefs.edit()
                .putStringSet("OPT_OUT_PHONE_HASHES", hashes.toSet())
                .apply()

            Log.d(TAG, "SYNC ok uid=${uid} count=${hashes.size}")
            Result.success()
        } catch (t: Throwable) {
            Log.w(TAG, "SYNC failed uid=${uid} message=${t.message}", t)
            // Any exception, including a failed callable, leads to a retry using the 10-second
            // linear backoff set in enqueue.
            Result.retry()
        }
    }

    private suspend fun waitForCurrentUserUidOrNull(
        maxTries: Int = 5,
        gapMs: Long = 300L
    ): String? {
        // Polls up to maxTries times, gapMs apart. With the defaults that is 5 checks and about
        // 1.5 seconds of delay, since it also waits after the last miss.
        repeat(maxTries) { index ->
            val uid = FirebaseAuth.getInstance().currentUser?.uid
            if (!uid.isNullOrBlank()) {
                if (index > 0) {
                    Log.d(TAG, "AUTH_READY try=${index + 1}/$maxTries uid=$uid")
                }
                return uid
            }
            Log.d(TAG, "AUTH_NOT_READY try=${index + 1}/$maxTries")
            delay(gapMs)
        }
        return null
    }

    private suspend fun callGetMyOptOutHashes(): HttpsCallableResult {
        return suspendCancellableCoroutine { cont ->
            val functions = FirebaseFunctions.getInstance("asia-northeast3")
            functions
                .getHttpsCallable("getMyOptOutHashes")
                .call(hashMapOf<String, Any>())
                .addOnSuccessListener {
                    // The isActive check skips resuming once the coroutine has been cancelled or
                    // already resumed.
                    if (cont.isActive) {
                        cont.resume(it)
                    }
                }
                .addOnFailureListener {
                    if (cont.isActive) {
                        cont.resumeWithException(it)
                    }
                }
        }
    }
}
