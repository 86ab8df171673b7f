/*
 * Tests the admin panel against the in-process CallbackBackend. setUp seeds an admin and a user
 * called Kim, opens a screen and signs in as the admin, and each test then clicks buttons and
 * checks the text shown. syncedTemplateOf signs out and signs Kim in on a fresh screen, so a test
 * can check what the admin's saves mean for that user.
 */
package com.example.callback

import android.view.View
import backend.CallbackBackend
import com.example.callback.databinding.ActivityMainBinding
import java.io.File
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdminTest {
    private lateinit var activity: MainActivity
    private lateinit var b: ActivityMainBinding
    private lateinit var userUid: String

    @Before
    fun setUp() {
        resetAll()
        CallbackBackend.addUser("admin@example.com", "admin123", "admin", "Admin", "+821000000000")
        // The sixth argument is the memo, which the search result later shows as "memo: VIP".
        userUid = CallbackBackend.addUser("kim@example.com", "kim123", "user", "Kim", "+821055556666", "VIP")
        openScreen().let { (a, binding) -> activity = a; b = binding }
        b.signIn("admin@example.com", "admin123")
        // The admin panel is shown only after the role lookup returns "admin", so this checks both
        // the sign-in and the profile call.
        assertEquals(View.VISIBLE, b.groupAdminPanel.visibility)
    }

    private fun findKim() {
        b.etSearchPhone.setText("+821055556666")
        b.btnSearchUser.performClick()
    }

    /** Signs in as [email] on a fresh screen and returns what its template sync shows. */
    private fun syncedTemplateOf(email: String, password: String): String {
        // Signing out first means the fresh screen's sign-in is as Kim and not as the admin.
        b.btnLogout.performClick()
        val (_, screen) = openScreen()
        screen.signIn(email, password)
        screen.btnSyncMyTemplate.performClick()
        // Waiting only until the text no longer ends in "downloading..." covers both a finished
        // download and a failed one.
        waitUntil("template sync") { !screen.tvTemplatePreview.text.endsWith("downloading...") }
        return screen.tvTemplatePreview.text.toString()
    }

    @Test
    fun createdUserCanSignIn() {
        b.btnCreateUser.performClick()
        assertEquals("Enter email, password, name and phone.", b.tvCreateUserResult.text.toString())
        listOf(b.etNewEmail to "lee@example.com", b.etNewPassword to "lee123", b.etNewName to "Lee",
            b.etNewPhoneE164 to "+821077778888", b.etNewMemo to "new").forEach { (field, value) -> field.setText(value) }
        b.btnCreateUser.performClick()
        // Lee is the third user added, after the two from setUp, and is expected to get uid3.
        assertEquals("Created lee@example.com, uid: uid3", b.tvCreateUserResult.text.toString())
        b.btnCreateUser.performClick()
        // Creating the same email a second time has to fail with already-exists.
        assertTrue(b.tvCreateUserResult.text.startsWith("adminCreateUser failed: already-exists"))
        b.btnLogout.performClick()
        b.signIn("lee@example.com", "lee123")
        assertEquals("uid: uid3 / role: user", "${b.tvUid.text} / ${b.tvRole.text}")
    }

    @Test
    fun findUserShowsItAndFillsItsTemplate() {
        // The test expects a set pushToken to be reported as a bound device.
        CallbackBackend.user(userUid)!!.apply { templateText = "Kim's reply"; pushToken = "t" }
        b.etSearchPhone.setText("+821099999999")
        b.btnSearchUser.performClick()
        assertTrue(b.tvTargetInfo.text.startsWith("adminFindUserByPhone failed: not-found"))
        findKim()
        assertEquals("uid: $userUid\nemail: kim@example.com\nname: Kim\nmemo: VIP\ndevice: bound", b.tvTargetInfo.text.toString())
        assertEquals("Kim's reply", b.etTargetTemplateText.text.toString())
    }

    @Test
    fun userTemplateWithUploadedImageIsWhatTheUserGets() {
        b.etTargetTemplateText.setText("Thanks from Kim")
        b.btnSaveTargetTemplate.performClick()
        assertEquals("Find a user first.", b.tvTargetTemplatePreview.text.toString())
        findKim()
        b.etTargetTemplateText.setText("Thanks from Kim")
        b.btnPickTargetTemplateImage.performClick()
        // The picked bytes go to the pending target-image request, which uploads them and fills
        // the URL field.
        activity.pickImage(ByteArray(500))
        val url = b.etTargetTemplateImageUrl.text.toString()
        assertEquals(500L, File(URI(url)).length())
        b.btnSaveTargetTemplate.performClick()
        assertEquals("Saved:\nThanks from Kim\nimage: $url", b.tvTargetTemplatePreview.text.toString())
        // Clearing the field after saving doesn't change the stored template, so Kim still gets
        // the 500-byte image.
        b.btnClearTargetTemplateImage.performClick()
        assertEquals("", b.etTargetTemplateImageUrl.text.toString())
        assertEquals("Thanks from Kim\nimage: 500 bytes", syncedTemplateOf("kim@example.com", "kim123"))
    }

    @Test
    fun clearedDeviceBindingShowsAsNotBound() {
        b.btnClearTargetDeviceBinding.performClick()
        assertEquals("Find a user first.", b.tvTargetInfo.text.toString())
        CallbackBackend.user(userUid)!!.pushToken = "device-token"
        findKim()
        assertTrue(b.tvTargetInfo.text.endsWith("device: bound"))
        b.btnClearTargetDeviceBinding.performClick()
        findKim()
        assertTrue(b.tvTargetInfo.text.endsWith("device: not bound"))
    }

    @Test
    fun defaultTemplateGoesToUsersWithoutTheirOwn() {
        b.btnSaveDefaultTemplate.performClick()
        assertEquals("Enter the template text.", b.tvDefaultTemplatePreview.text.toString())
        b.btnPickDefaultTemplateImage.performClick()
        activity.pickImage(ByteArray(10))
        // The uploaded URL is cleared before saving, so the default is saved with no image.
        b.btnClearDefaultTemplateImage.performClick()
        b.etDefaultTemplateText.setText("Default reply")
        b.btnSaveDefaultTemplate.performClick()
        assertEquals("Saved:\nDefault reply\nimage: none", b.tvDefaultTemplatePreview.text.toString())
        // Kim has no template of his own, so his sync returns the default.
        assertEquals("Default reply\nimage: none", syncedTemplateOf("kim@example.com", "kim123"))
    }

    @Test
    fun nonAdminIsRefused() {
        b.btnLogout.performClick()
        b.signIn("kim@example.com", "kim123")
        assertEquals(View.GONE, b.groupAdminPanel.visibility)
        b.etSearchPhone.setText("+821055556666")
        // The panel is hidden but the button still works; the refusal has to come from the
        // backend.
        b.btnSearchUser.performClick()
        assertTrue(b.tvTargetInfo.text.startsWith("adminFindUserByPhone failed: permission-denied"))
    }
}
