/*
 * Handles Firebase Cloud Messaging callbacks: a refreshed token is sent to the saveMyPushToken
 * callable for the signed-in user. Data messages keep a set of phone hashes in SharedPreferences
 * up to date. OPT_OUT_DELTA adds or removes one hash in place. OPT_OUT_FULL_SYNC, dropped messages
 * and a malformed delta enqueue OptOutFullSyncWorker instead.
 */
package com.example.callback.push

import android.util.Log
import com.example.callback.work.OptOutFullSyncWorker
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** 수신거부 DELTA/FULL_SYNC를 처리하고 Opt-out 로컬 집합을 갱신한다.
 *  새 푸시 토큰은 로그인된 사용자에 대해 서버에 등록한다.
 */
class OptOutMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val safeToken = token.trim()
        if (safeToken.isBlank()) return

        val uid = FirebaseAuth.getInstance().currentUser?.uid
        // The upload needs a signed-in user, and without one the token is dropped here.
        if (uid.isNullOrBlank()) {
            Log.d(TAG, "TOKEN skip signed_out")
            return
        }

        // The callable is looked up in the asia-northeast3 region, and the outcome is only logged.
        FirebaseFunctions.getInstance("asia-northeast3")
            .getHttpsCallable("saveMyPushToken")
            .call(hashMapOf("token" to safeToken))
            .addOnSuccessListener { _: HttpsCallableResult ->
                Log.d(TAG, "TOKEN upload ok uid=$uid")
            }
            .addOnFailureListener { e ->
                Log.w(TAG, "TOKEN upload failed uid=$uid message=${e.message}", e)
            }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val data = message.data
        if (data.isEmpty()) return

        when (data["action"].orEmpty()) {
            "OPT_OUT_DELTA" -> handleOptOutDelta(data)
            "OPT_OUT_FULL_SYNC" -> {
                Log.d(TAG, "MSG full_sync request")
                OptOutFullSyncWorker.enqueue(applicationContext)
            }
            else -> Log.d(TAG, "MSG ignore action=${data["action"]}")
        }
    }

    /**
     * When FCM discards pending messages, some deltas may be lost, so only a full sync can bring
     * the set back in line.
     */
    override fun onDeletedMessages() {
        super.onDeletedMessages()
        Log.d(TAG, "MSG deleted_messages -> full sync")
        OptOutFullSyncWorker.enqueue(applicationContext)
    }

    // --------------------
    // DELTA apply
    // --------------------

    private fun handleOptOutDelta(data: Map<String, String>) {
        val loggedInUid = FirebaseAuth.getInstance().currentUser?.uid.orEmpty()
        val ownerUid = data["ownerUid"].orEmpty()
        val phoneHash = data["phoneHash"].orEmpty().trim().lowercase()
        val status = data["status"].orEmpty().trim().uppercase()

        if (loggedInUid.isBlank()) {
            Log.d(TAG, "DELTA skip signed_out")
            return
        }
        // A delta for another account is skipped so that one user's opt-outs never enter another
        // user's set.
        if (ownerUid != loggedInUid) {
            Log.d(TAG, "DELTA skip uid_mismatch loggedIn=$loggedInUid owner=$ownerUid")
            return
        }
        // After lowercasing, the hash must be exactly 64 hex characters, so uppercase input
        // passes, but any other length or character triggers a full sync.
        if (!phoneHash.matches(Regex("^[0-9a-f]{64}$"))) {
            Log.d(TAG, "DELTA invalid_hash -> full sync")
            OptOutFullSyncWorker.enqueue(applicationContext)
            return
        }

        val prefs = applicationContext.getSharedPreferences("callback_prefs", MODE_PRIVATE)
        // The set returned by getStringSet must not be modified, so it is copied before the add or
        // remove.
        val current = prefs.getStringSet("OPT_OUT_PHONE_HASHES", emptySet()).orEmpty().toMutableSet()

        // Re-adding a present hash or removing an absent one changes nothing, so a repeated delta
        // is harmless.
        when (status) {
            "OPTED_OUT" -> current.add(phoneHash)
            "OPTED_IN" -> current.remove(phoneHash)
            else -> {
                Log.d(TAG, "DELTA invalid_status=$status -> full sync")
                OptOutFullSyncWorker.enqueue(applicationContext)
                return
            }
        }

        prefs.edit().putStringSet("OPT_OUT_PHONE_HASHES", current).apply()
        Log.d(TAG, "DELTA applied status=$status count=${current.size}")
    }

    companion object {
        private const val TAG = "OptOutMessaging"
    }
}
