/*
 * Tests AfterCallWorker against a call log provider that always returns one row, using the
 * shadowed SMS manager to see what was sent. setUp turns auto-send on and stores a template. Each
 * test then changes the provider's companion fields or the prefs, runs the worker directly with
 * runWorker and checks the last message. The first test goes through the phone-state broadcast
 * instead, to cover the receiver's path to the worker.
 */
package com.example.callback

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CallLog
import android.telephony.TelephonyManager
import androidx.work.Data
import androidx.work.WorkerParameters
import com.example.callback.work.AfterCallWorker
import java.io.File
import java.security.MessageDigest
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The phone's call log: one row, the newest call; an incoming call of 30 s when created. */
class CallLogProvider : ContentProvider() {
    /**
     * The companion values are reset here, so each provider created in setUp starts as an incoming
     * call of 30 s.
     */
    override fun onCreate(): Boolean {
        number = "010-1234-5678"
        type = CallLog.Calls.INCOMING_TYPE
        duration = 30L
        return true
    }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(p).apply { addRow(arrayOf(1L, number, type, System.currentTimeMillis(), duration)) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0

    companion object {
        /**
         * The values are shared by every provider instance and changed between worker runs through
         * call().
         */
        var number = "010-1234-5678"
        var type = CallLog.Calls.INCOMING_TYPE
        var duration = 30L
    }
}

@RunWith(RobolectricTestRunner::class)
class AfterCallTest {
    private val suffix = "무료수신거부: https://optout-portal.example/dnc/set"

    @Before
    fun setUp() {
        resetAll()
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_CALL_LOG)
        Robolectric.buildContentProvider(CallLogProvider::class.java).create(CallLog.AUTHORITY)
        // For this template, the expected reply puts the leading parenthesised prefix on its own
        // line, drops the blank line and the template's last line, and ends with suffix.
        prefs().edit().putBoolean("AUTO_SEND_ENABLED", true).putString("TEMPLATE_TEXT", "(광고) Hello\nWorld\n\n수신거부 080").apply()
    }

    private fun call(type: Int, duration: Long, number: String = "010-1234-5678") {
        CallLogProvider.type = type
        CallLogProvider.duration = duration
        CallLogProvider.number = number
    }

    /** Runs the worker once as WorkManager would, and returns the SMS it sent, if any. */
    private fun runWorker(): String? {
        // Clearing first means a null result shows that nothing was sent during this run.
        clearSms()
        // doWork is a suspend function, so it is run blocking on the test thread.
        runBlocking { AfterCallWorker(context, WorkerParameters(Data.EMPTY)).doWork() }
        return lastSms()?.second
    }

    @Test
    fun callEndRepliesWithPrefixBodyAndSuffixOnTheirOwnLines() {
        context.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE))
        waitUntil("auto-reply") { lastSms() != null }
        // The call log's "010-1234-5678" is expected to be sent to "+821012345678".
        assertEquals("+821012345678" to "(광고)\nHello\nWorld\n$suffix", lastSms())
    }

    @Test
    fun imageFileMakesItAnMms() {
        File(context.filesDir, "reply.jpg").writeBytes(byteArrayOf(1, 2, 3))
        prefs().edit().putString("AUTO_MMS_IMAGE_FILE", "reply.jpg").apply()
        // With an image, the reply goes out as an MMS, so no SMS text is recorded.
        assertNull(runWorker())
        assertNotNull(sms().lastSentMultimediaMessageParams.contentUri)
    }

    @Test
    fun triggersAndDurationDecide() {
        // Outgoing calls are off by default, and an incoming call of 0 s gets no reply. A rejected
        // call of 0 s counts as missed, until SEND_MISSED is turned off.
        call(CallLog.Calls.OUTGOING_TYPE, 30)
        assertNull(runWorker())
        call(CallLog.Calls.INCOMING_TYPE, 0)
        assertNull(runWorker())
        call(CallLog.Calls.REJECTED_TYPE, 0)
        assertEquals(true, runWorker()?.contains("Hello"))
        prefs().edit().putBoolean("SEND_MISSED", false).apply()
        assertNull(runWorker())
    }

    @Test
    fun quietHoursBlockWrappingPastMidnightHoldsTheReply() {
        // The current time in minutes since midnight.
        val now = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        fun hm(m: Int) = "%02d%02d".format(m / 60, m % 60)
        // From now until one minute before now, tomorrow.
        prefs().edit().putBoolean("QUIET_HOURS_ENABLED", true)
            .putString("QUIET_HOURS_BLOCKS", "bad; ${hm(now)}~${hm((now + 1439) % 1440)}").apply()
        assertNull(runWorker())
    }

    @Test
    fun optedOutNumberGetsNothing() {
        // Opt-outs are stored as the lowercase hex SHA-256 of the E.164 number.
        val hash = MessageDigest.getInstance("SHA-256").digest("+821012345678".toByteArray())
            .joinToString("") { "%02x".format(it) }
        prefs().edit().putStringSet("OPT_OUT_PHONE_HASHES", setOf(hash)).apply()
        assertNull(runWorker())
    }

    @Test
    fun cooldownHoldsASecondReplyForTheDay() {
        prefs().edit().putString("COOLDOWN_MODE", "DAY").apply()
        // With DAY, the first run sends and a second run on the same day is held. Switching to
        // EVERY lets the next run send again.
        assertEquals(true, runWorker() != null)
        assertNull(runWorker())
        prefs().edit().putString("COOLDOWN_MODE", "EVERY").apply()
        assertEquals(true, runWorker() != null)
    }

    @Test
    fun numbersAreNormalisedToE164() {
        val expected = mapOf("+82 010-9999-8888" to "+821099998888", "821099998888" to "+821099998888",
            "+1 555 0100" to "+15550100", "0101234" to null, "1234567890" to null)
        for ((raw, e164) in expected) {
            call(CallLog.Calls.INCOMING_TYPE, 30, raw)
            runWorker()
            // The raw input is used as the assertion message, so a failure names which number
            // broke.
            assertEquals(raw, e164, lastSms()?.first)
        }
    }
}
