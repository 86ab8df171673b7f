/*
 * Tests the push messaging service against the in-memory backend. A new token is saved to the
 * backend only while a user is signed in. Opt-out delta messages add or remove only the signed-in
 * owner's hash in the prefs set. A full sync, whether asked for or forced by a bad message or
 * dropped messages, replaces that set with the server's. Full sync finishes off the main thread,
 * so those tests poll with waitUntil.
 */
package com.example.callback

import backend.CallbackBackend
import com.example.callback.push.OptOutMessagingService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val service = Robolectric.setupService(OptOutMessagingService::class.java)
    /**
     * 64 hex characters, the length of the backend's SHA-256 hex digests.
     */
    private val hashA = "a".repeat(64)
    private lateinit var uid: String

    @Before
    fun setUp() {
        resetAll()
        uid = CallbackBackend.addUser("u@example.com", "secret1", "user", "U", "+821011112222")
    }

    private fun signIn() = FirebaseAuth.getInstance().signInWithEmailAndPassword("u@example.com", "secret1")

    private fun hashes() = prefs().getStringSet("OPT_OUT_PHONE_HASHES", null)

    private fun delta(status: String, hash: String = hashA, owner: String = uid) = service.onMessageReceived(
        RemoteMessage(mapOf("action" to "OPT_OUT_DELTA", "ownerUid" to owner, "phoneHash" to hash, "status" to status))
    )

    @Test
    fun newTokenIsUploadedOnlyWhenSignedIn() {
        // No one is signed in yet, so the token is not saved.
        service.onNewToken("token-1")
        assertNull(CallbackBackend.user(uid)!!.pushToken)
        signIn()
        // Surrounding spaces are trimmed before saving.
        service.onNewToken(" token-2 ")
        assertEquals("token-2", CallbackBackend.user(uid)!!.pushToken)
    }

    @Test
    fun deltaAddsAndRemovesTheOwnersHash() {
        signIn()
        // Hash and status are matched regardless of case, and the hash is stored lowercase. A
        // delta for another owner is ignored.
        delta("opted_out", hashA.uppercase())
        delta("OPTED_OUT", "b".repeat(64), owner = "someone-else")
        assertEquals(setOf(hashA), hashes())
        delta("OPTED_IN")
        assertEquals(emptySet<String>(), hashes())
    }

    @Test
    fun fullSyncPushReplacesTheSetWithTheServers() {
        signIn()
        // hashA is only local, while the server holds just the hash of +821033334444. After the
        // sync, hashA is gone and one hash remains.
        delta("OPTED_OUT")
        CallbackBackend.optOut(uid, "+821033334444")
        service.onMessageReceived(RemoteMessage(mapOf("action" to "OPT_OUT_FULL_SYNC")))
        waitUntil("full sync") { hashes()?.contains(hashA) == false }
        assertEquals(1, hashes()!!.size)
    }

    @Test
    fun badHashOrStatusOrDroppedMessagesFallBackToFullSync() {
        signIn()
        // "xyz" is not a 64-character hash and "MAYBE" is not a known status. Each of these, like
        // onDeletedMessages, must trigger a full sync.
        for (trigger in listOf({ delta("OPTED_OUT", "xyz") }, { delta("MAYBE") }, { service.onDeletedMessages() })) {
            // Each round adds a new number derived from the current set size, so the server's set
            // always differs from the local one. For example, sizes 0, 1 and 2 give +821055550000,
            // +821055550001 and +821055550002.
            CallbackBackend.optOut(uid, "+8210" + (55550000 + (hashes()?.size ?: 0)))
            val expected = CallbackBackend.user(uid)!!.optOutHashes.toSet()
            trigger()
            waitUntil("full sync") { hashes() == expected }
        }
    }
}
