/*
 * Tests MainActivity's user-facing flows against CallbackBackend: sign-in and opt-out sync,
 * permission requests, saving and reloading settings, template sync with an image download, the
 * local worker debug buttons and the test MMS send. Each test opens a screen, clicks through it
 * and checks the views, the shared prefs or what the shadowed SMS manager sent.
 */
package com.example.callback

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.CallLog
import android.view.View
import backend.CallbackBackend
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var uid: String

    @Before
    fun setUp() {
        resetAll()
        uid = CallbackBackend.addUser("u@example.com", "secret1", "user", "U", "+821011112222")
    }

    @Test
    fun signInShowsAccountAndSyncsOptOutsThenSignOut() {
        // The opt-out is stored before sign-in, so after signing in the full-sync worker has
        // exactly one hash to fetch.
        CallbackBackend.optOut(uid, "+821033334444")
        val (_, b) = openScreen()
        assertEquals(View.GONE, b.groupContent.visibility)
        // A blank password is rejected on the screen, before any sign-in request is made.
        b.signIn("u@example.com", "")
        assertEquals("Enter email and password.", b.tvStatus.text.toString())
        b.signIn("u@example.com", "wrong")
        assertTrue(b.tvStatus.text.startsWith("Sign-in failed: wrong-password"))
        b.signIn("u@example.com", "secret1")
        assertEquals(View.GONE, b.groupLogin.visibility)
        assertEquals(View.VISIBLE, b.groupContent.visibility)
        assertEquals(View.GONE, b.groupAdminPanel.visibility)
        assertEquals("uid: $uid / role: user", "${b.tvUid.text} / ${b.tvRole.text}")
        // The hash set is filled in the background after sign-in, so the test polls for it.
        waitUntil("opt-out sync") { prefs().getStringSet("OPT_OUT_PHONE_HASHES", null)?.size == 1 }
        b.btnLogout.performClick()
        assertEquals(View.VISIBLE, b.groupLogin.visibility)
    }

    @Test
    fun corePermissionsAreRequested() {
        val (activity, b) = openScreen()
        b.btnRequestCorePerms.performClick()
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        assertEquals(listOf(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS), asked)
        // Only the first two permissions are granted, so the status has to come from the actual
        // grants, naming SEND_SMS.
        shadowOf(context as android.app.Application).grantPermissions(*asked.take(2).toTypedArray())
        val granted = PackageManager.PERMISSION_GRANTED
        // Request code 1 is the screen's permission request code.
        activity.onRequestPermissionsResult(1, asked.toTypedArray(), intArrayOf(granted, granted, PackageManager.PERMISSION_DENIED))
        assertEquals("Permissions denied: SEND_SMS", b.tvStatus.text.toString())
    }

    @Test
    fun savedSettingsTurnAutoReplyOnAndShowAgain() {
        val (_, b) = openScreen()
        b.swOutgoing.isChecked = true
        b.swMissed.isChecked = false
        // Index 2 of EVERY, DAY, WEEK, MONTH is "WEEK".
        b.spCooldown.setSelection(2)
        b.swQuietHoursEnabled.isChecked = true
        b.etQuietHoursBlocks.setText(" 2200~0800 ")
        b.btnSaveMy.performClick()
        val saved = prefs().all
        // The saved map must match exactly: it includes AUTO_SEND_ENABLED, which has no switch,
        // and the trimmed blocks string.
        assertEquals(mapOf("AUTO_SEND_ENABLED" to true, "SEND_INCOMING" to true, "SEND_OUTGOING" to true, "SEND_MISSED" to false,
            "COOLDOWN_MODE" to "WEEK", "QUIET_HOURS_ENABLED" to true, "QUIET_HOURS_BLOCKS" to "2200~0800"), saved)
        // A fresh screen reads the values back from the prefs through showMySettings.
        val (_, again) = openScreen()
        assertEquals(listOf(true, true, false, "WEEK", true, "2200~0800"), listOf(again.swIncoming.isChecked,
            again.swOutgoing.isChecked, again.swMissed.isChecked, again.spCooldown.selectedItem,
            again.swQuietHoursEnabled.isChecked, again.etQuietHoursBlocks.text.toString()))
    }

    @Test
    fun templateSyncStoresTextAndDownloadsTheImage() {
        // A local file URI stands in for the download URL, so the thread reads the 1234 bytes from
        // disk.
        val image = File.createTempFile("template", ".jpg").apply { writeBytes(ByteArray(1234)) }
        CallbackBackend.user(uid)!!.apply { templateText = "Hi there"; templateImageUrl = image.toURI().toString() }
        val (_, b) = openScreen()
        b.signIn("u@example.com", "secret1")
        b.btnSyncMyTemplate.performClick()
        waitUntil("image download") { b.tvTemplatePreview.text.toString() == "Hi there\nimage: 1234 bytes" }
        assertEquals("Hi there", prefs().getString("TEMPLATE_TEXT", null))
        assertEquals(1234L, File(context.filesDir, prefs().getString("AUTO_MMS_IMAGE_FILE", null)!!).length())

        // With a blank URL no download thread is started, and the file key has to be removed.
        CallbackBackend.user(uid)!!.templateImageUrl = ""
        b.btnSyncMyTemplate.performClick()
        assertEquals("Hi there\nimage: none", b.tvTemplatePreview.text.toString())
        assertFalse(prefs().contains("AUTO_MMS_IMAGE_FILE"))
    }

    @Test
    fun localWorkerDebugAppliesForcesDumpsAndRuns() {
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_CALL_LOG)
        // The worker run at the end of this test needs call-log access and a call to read.
        Robolectric.buildContentProvider(CallLogProvider::class.java).create(CallLog.AUTHORITY)
        val (activity, b) = openScreen()
        b.btnApplyLocalWorkerPrefs.performClick()
        assertEquals("Enter a reply text.", b.tvLocalAutoReplyInfo.text.toString())
        b.btnPickAutoReplyImage.performClick()
        activity.pickImage(byteArrayOf(1, 2, 3))
        b.etLocalAutoReplyText.setText("Local reply")
        b.btnApplyLocalWorkerPrefs.performClick()
        // Forcing keeps the text and image key written by apply. The dump below shows both among
        // the forced values, sorted by key.
        b.btnForceAutoSendPrefs.performClick()
        val image = prefs().getString("AUTO_MMS_IMAGE_FILE", null)
        assertEquals(3L, File(context.filesDir, image!!).length())
        assertEquals("AUTO_MMS_IMAGE_FILE=$image\nAUTO_SEND_ENABLED=true\nCOOLDOWN_MODE=EVERY\nQUIET_HOURS_ENABLED=false\n" +
            "SEND_INCOMING=true\nSEND_MISSED=true\nSEND_OUTGOING=true\nTEMPLATE_TEXT=Local reply", b.tvAutoSendPrefsLog.text.toString())
        b.btnEnqueueAfterCallWorker.performClick()
        // A stored image name makes the worker send an MMS, so the test waits for MMS parameters
        // instead of an SMS.
        waitUntil("MMS from the worker") { sms().lastSentMultimediaMessageParams != null }
    }

    @Test
    fun testMmsNeedsNumberAndImage() {
        val (activity, b) = openScreen()
        b.btnSendMmsPdu.performClick()
        assertEquals("Enter a number and pick an image.", b.tvMmsPocLog.text.toString())
        b.btnPickMmsImage.performClick()
        // The pick button has to start a GET_CONTENT intent for images.
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", shadowOf(activity).peekNextStartedActivity().let { it.action to it.type })
        activity.pickImage(byteArrayOf(1, 2, 3))
        b.etMmsTo.setText("+821012345678")
        b.btnSendMmsPdu.performClick()
        assertEquals("MMS accepted for sending to +821012345678", b.tvMmsPocLog.text.toString())
        // The second part of the sent PDU has to carry the picked bytes unchanged.
        assertArrayEquals(byteArrayOf(1, 2, 3), pduParts(context.contentResolver
            .openInputStream(sms().lastSentMultimediaMessageParams.contentUri)!!.use { it.readBytes() })[1].second)
    }
}
