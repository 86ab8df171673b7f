/*
 * One screen drives the whole app: email sign-in through FirebaseAuth, the user's own auto-reply
 * settings and template, an admin panel, and debug tools for the local worker and a test MMS.
 * Every server request goes through call(), which runs a callable in REGION and sends either the
 * result map or a failure message to a given TextView. Settings, template text and image file
 * names are written to the same SharedPreferences file that AfterCallWorker reads, so this screen
 * configures the worker's replies. Two fields hold state between clicks: targetUid, set by a user
 * search and needed by the target-template and device-binding actions, and mmsImage, set by an
 * image pick and needed by the test send. Image picks start an activity with a request code, and
 * onActivityResult uses that code to choose what happens to the picked bytes.
 */
package com.example.callback

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import com.example.callback.databinding.ActivityMainBinding
import com.example.callback.mms.MmsSender
import com.example.callback.work.AfterCallWorker
import com.example.callback.work.OptOutFullSyncWorker
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import java.io.File
import java.net.URL

/** The one screen: sign-in, the user's own settings and template, the admin panel and debug tools. */
class MainActivity : Activity() {

    companion object {
        /**
         * Every callable is looked up in this region, so the server functions have to be deployed
         * there.
         */
        private const val REGION = "asia-northeast3"
        /**
         * These codes come back in onActivityResult and onRequestPermissionsResult, and each image
         * code there chooses where the picked bytes go.
         */
        private const val REQ_PERMS = 1
        private const val REQ_LOCAL_IMAGE = 2
        private const val REQ_MMS_IMAGE = 3
        private const val REQ_TARGET_IMAGE = 4
        private const val REQ_DEFAULT_IMAGE = 5
        /**
         * Names relative to filesDir. The AUTO_MMS_IMAGE_FILE preference stores one of these
         * names, not a full path.
         */
        private const val TEMPLATE_IMAGE_FILE = "template_image.jpg"
        private const val LOCAL_IMAGE_FILE = "local_reply_image.jpg"
        /**
         * The spinner shows these in this order, and the selected item's text is what gets stored.
         * Selecting index 2, for example, saves "WEEK".
         */
        private val COOLDOWN_MODES = listOf("EVERY", "DAY", "WEEK", "MONTH")
        /**
         * If some are missing, they are requested in this order, with granted ones filtered out.
         */
        private val CORE_PERMISSIONS = arrayOf(
            android.Manifest.permission.READ_CALL_LOG,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.SEND_SMS
        )
    }

    private lateinit var binding: ActivityMainBinding
    private val auth = FirebaseAuth.getInstance()
    /**
     * This is lazy because the Activity's Context can't be used while fields initialise. Sharing
     * AfterCallWorker.PREFS_NAME means every write here is what the worker reads.
     */
    private val prefs by lazy { getSharedPreferences(AfterCallWorker.PREFS_NAME, MODE_PRIVATE) }
    /**
     * This is cleared at the start of each search and set only from a successful search result. It
     * may stay null if the result has no "uid".
     */
    private var targetUid: String? = null
    /**
     * The bytes are kept only in memory, so they are gone when the activity is recreated.
     */
    private var mmsImage: ByteArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The adapter has to be set before showMySettings, because that method calls setSelection
        // on this spinner.
        binding.spCooldown.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, COOLDOWN_MODES)
        showMySettings()

        with(binding) {
            btnLogin.setOnClickListener { signIn() }
            // The screen is refreshed after signing out, so the content groups are hidden again.
            btnLogout.setOnClickListener { auth.signOut(); showAccount() }
            btnRequestCorePerms.setOnClickListener { requestCorePermissions() }
            btnSaveMy.setOnClickListener { saveMySettings() }
            btnSyncMyTemplate.setOnClickListener { syncMyTemplate() }

            btnCreateUser.setOnClickListener { createUser() }
            btnSearchUser.setOnClickListener { searchUser() }
            btnSaveTargetTemplate.setOnClickListener { saveTargetTemplate() }
            btnPickTargetTemplateImage.setOnClickListener { pickImage(REQ_TARGET_IMAGE) }
            btnClearTargetTemplateImage.setOnClickListener { etTargetTemplateImageUrl.setText("") }
            btnClearTargetDeviceBinding.setOnClickListener { clearTargetDeviceBinding() }
            btnSaveDefaultTemplate.setOnClickListener { saveDefaultTemplate() }
            btnPickDefaultTemplateImage.setOnClickListener { pickImage(REQ_DEFAULT_IMAGE) }
            btnClearDefaultTemplateImage.setOnClickListener { etDefaultTemplateImageUrl.setText("") }

            btnPickAutoReplyImage.setOnClickListener { pickImage(REQ_LOCAL_IMAGE) }
            btnClearAutoReplyImage.setOnClickListener {
                // Only the file is removed. An AUTO_MMS_IMAGE_FILE entry written earlier by
                // applyLocalWorkerPrefs stays until that button is pressed again.
                File(filesDir, LOCAL_IMAGE_FILE).delete()
                tvLocalAutoReplyInfo.text = "Local image: none"
            }
            btnApplyLocalWorkerPrefs.setOnClickListener { applyLocalWorkerPrefs() }
            btnForceAutoSendPrefs.setOnClickListener { forceAutoSendPrefs() }
            btnDumpAutoSendPrefs.setOnClickListener { dumpPrefs() }
            btnEnqueueAfterCallWorker.setOnClickListener {
                AfterCallWorker.enqueue(this@MainActivity)
                tvLocalAutoReplyInfo.text = "AfterCallWorker enqueued"
            }

            btnPickMmsImage.setOnClickListener { pickImage(REQ_MMS_IMAGE) }
            btnSendMmsPdu.setOnClickListener { sendTestMms() }
        }
        // This runs last so that a session already signed in when the screen opens shows the
        // content at once.
        showAccount()
    }

    // --------------------
    // Account
    // --------------------

    private fun signIn() {
        // The email is trimmed but the password isn't, so spaces inside or around a password are
        // sent as typed. A password of only spaces is rejected by isBlank.
        val email = binding.etEmail.text.toString().trim()
        val password = binding.etPassword.text.toString()
        if (email.isBlank() || password.isBlank()) {
            binding.tvStatus.text = "Enter email and password."
            return
        }
        auth.signInWithEmailAndPassword(email, password)
            .addOnSuccessListener {
                // A new sign-in may belong to another account, so its opt-out set is fetched anew.
                OptOutFullSyncWorker.enqueue(applicationContext)
                showAccount()
            }
            .addOnFailureListener { binding.tvStatus.text = "Sign-in failed: ${it.message}" }
    }

    private fun showAccount() {
        val user = auth.currentUser
        // The admin panel is hidden on every refresh and shown only once getMyProfile returns role
        // "admin". The previous account's panel therefore can't stay visible.
        binding.groupLogin.visibility = if (user == null) View.VISIBLE else View.GONE
        binding.groupContent.visibility = if (user == null) View.GONE else View.VISIBLE
        binding.groupAdminPanel.visibility = View.GONE
        if (user == null) {
            binding.tvStatus.text = "Signed out"
            return
        }
        binding.tvStatus.text = "Signed in as ${user.email}"
        binding.tvUid.text = "uid: ${user.uid}"
        binding.tvRole.text = "role: ..."
        // If "role" is missing, the label reads "role: " and the panel stays hidden. A failure
        // goes to tvStatus.
        call("getMyProfile", emptyMap(), binding.tvStatus) { profile ->
            val role = profile["role"]?.toString().orEmpty()
            binding.tvRole.text = "role: $role"
            binding.groupAdminPanel.visibility = if (role == "admin") View.VISIBLE else View.GONE
        }
    }

    /** Runs a callable and hands its map to [onSuccess]; a failure is shown in [out]. */
    private fun call(name: String, data: Map<String, Any>, out: TextView, onSuccess: (Map<*, *>) -> Unit) {
        // A result that isn't a map becomes an empty map, so lookups in onSuccess give null
        // instead of throwing. Failures read "<name> failed: <message>", which the tests match by
        // prefix.
        FirebaseFunctions.getInstance(REGION)
            .getHttpsCallable(name)
            .call(HashMap(data))
            .addOnSuccessListener { onSuccess(it.data as? Map<*, *> ?: emptyMap<String, Any>()) }
            .addOnFailureListener { out.text = "$name failed: ${it.message}" }
    }

    // --------------------
    // My settings and template
    // --------------------

    private fun missingCorePermissions() =
        CORE_PERMISSIONS.filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }

    private fun requestCorePermissions() {
        // When nothing is missing, no system dialog opens and no result callback will come, so the
        // outcome is shown directly.
        val missing = missingCorePermissions()
        if (missing.isEmpty()) {
            showPermissionOutcome()
            return
        }
        requestPermissions(missing.toTypedArray(), REQ_PERMS)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The status is worked out again from checkSelfPermission, not from grantResults, so it
        // reflects what is actually granted now.
        if (requestCode == REQ_PERMS) showPermissionOutcome()
    }

    private fun showPermissionOutcome() {
        val missing = missingCorePermissions()
        binding.tvStatus.text = if (missing.isEmpty()) {
            "Permissions: all granted"
        } else {
            "Permissions denied: ${missing.joinToString { it.substringAfterLast('.') }}"
        }
    }

    private fun showMySettings() = with(binding) {
        // With nothing saved, incoming and missed calls trigger a reply and outgoing calls don't.
        // These defaults match the switches' first state.
        swIncoming.isChecked = prefs.getBoolean(AfterCallWorker.KEY_SEND_INCOMING, true)
        swOutgoing.isChecked = prefs.getBoolean(AfterCallWorker.KEY_SEND_OUTGOING, false)
        swMissed.isChecked = prefs.getBoolean(AfterCallWorker.KEY_SEND_MISSED, true)
        val cooldown = prefs.getString(AfterCallWorker.KEY_COOLDOWN, "EVERY")
        // A stored mode that is missing or unknown gives indexOf -1. That is raised to 0, which
        // shows "EVERY".
        spCooldown.setSelection(COOLDOWN_MODES.indexOf(cooldown).coerceAtLeast(0))
        swQuietHoursEnabled.isChecked = prefs.getBoolean(AfterCallWorker.KEY_QUIET_HOURS_ENABLED, false)
        etQuietHoursBlocks.setText(prefs.getString(AfterCallWorker.KEY_QUIET_HOURS_BLOCKS, ""))
    }

    private fun saveMySettings() = with(binding) {
        // Saving always turns AUTO_SEND_ENABLED on. No control on this screen turns it back off.
        prefs.edit()
            .putBoolean(AfterCallWorker.KEY_AUTO_SEND_ENABLED, true)
            .putBoolean(AfterCallWorker.KEY_SEND_INCOMING, swIncoming.isChecked)
            .putBoolean(AfterCallWorker.KEY_SEND_OUTGOING, swOutgoing.isChecked)
            .putBoolean(AfterCallWorker.KEY_SEND_MISSED, swMissed.isChecked)
            .putString(AfterCallWorker.KEY_COOLDOWN, spCooldown.selectedItem.toString())
            .putBoolean(AfterCallWorker.KEY_QUIET_HOURS_ENABLED, swQuietHoursEnabled.isChecked)
            .putString(AfterCallWorker.KEY_QUIET_HOURS_BLOCKS, etQuietHoursBlocks.text.toString().trim())
            .apply()
        tvStatus.text = "Settings saved; auto-reply is on"
    }

    private fun syncMyTemplate() {
        val out = binding.tvTemplatePreview
        call("getMyTemplate", emptyMap(), out) { template ->
            val text = template["text"]?.toString().orEmpty()
            val imageUrl = template["imageUrl"]?.toString().orEmpty().trim()
            // The text is stored before the image is handled, so the new text is in effect even if
            // the download later fails.
            prefs.edit().putString(AfterCallWorker.KEY_TEMPLATE_TEXT, text).apply()
            // A blank URL removes both the file and the key, so the worker finds no image to
            // attach.
            if (imageUrl.isBlank()) {
                File(filesDir, TEMPLATE_IMAGE_FILE).delete()
                prefs.edit().remove(AfterCallWorker.KEY_AUTO_MMS_IMAGE_FILE).apply()
                out.text = "$text\nimage: none"
                return@call
            }
            out.text = "$text\nimage: downloading..."
            // The download leaves the main thread; only its outcome comes back to the screen.
            Thread {
                val result = runCatching {
                    val bytes = URL(imageUrl).openStream().use { it.readBytes() }
                    File(filesDir, TEMPLATE_IMAGE_FILE).writeBytes(bytes)
                    // The key is written only after the whole file has been written, so it never
                    // names a file that is still being written.
                    prefs.edit().putString(AfterCallWorker.KEY_AUTO_MMS_IMAGE_FILE, TEMPLATE_IMAGE_FILE).apply()
                    "$text\nimage: ${bytes.size} bytes"
                }
                // Only the main thread may change views, so the outcome text is posted back to it.
                runOnUiThread {
                    out.text = result.getOrElse { "$text\nimage download failed: ${it.message}" }
                }
            }.start()
        }
    }

    // --------------------
    // Admin panel
    // --------------------

    private fun createUser(): Unit = with(binding) {
        // All four fields are trimmed and required. The memo is optional and is sent trimmed,
        // possibly empty.
        val fields = listOf(etNewEmail, etNewPassword, etNewName, etNewPhoneE164).map { it.text.toString().trim() }
        if (fields.any { it.isBlank() }) {
            tvCreateUserResult.text = "Enter email, password, name and phone."
            return
        }
        val (email, password, name, phone) = fields
        val data = mapOf(
            "email" to email, "password" to password, "name" to name,
            "phoneE164" to phone, "memo" to etNewMemo.text.toString().trim()
        )
        call("adminCreateUser", data, tvCreateUserResult) {
            tvCreateUserResult.text = "Created $email, uid: ${it["uid"]}"
        }
    }

    private fun searchUser(): Unit = with(binding) {
        val phone = etSearchPhone.text.toString().trim()
        if (phone.isBlank()) {
            tvTargetInfo.text = "Enter a phone number."
            return
        }
        // Clearing first means a failed search doesn't leave the previous user as the target of
        // later saves or binding clears.
        targetUid = null
        call("adminFindUserByPhone", mapOf("phoneE164" to phone), tvTargetInfo) { user ->
            targetUid = user["uid"]?.toString()
            // A missing field shows as empty. The device shows "bound" only when "deviceBound" is
            // exactly Boolean true; any other value, null included, shows "not bound".
            tvTargetInfo.text = listOf("uid", "email", "name", "memo").joinToString("\n") { "$it: ${user[it] ?: ""}" } +
                "\ndevice: " + (if (user["deviceBound"] == true) "bound" else "not bound")
            // The target's current template is copied into the edit fields, so saving without
            // changes sends it back unchanged.
            etTargetTemplateText.setText(user["templateText"]?.toString().orEmpty())
            etTargetTemplateImageUrl.setText(user["templateImageUrl"]?.toString().orEmpty())
        }
    }

    private fun saveTargetTemplate() {
        // A local copy is taken because a mutable property can't be smart-cast from nullable.
        val uid = targetUid
        if (uid == null) {
            binding.tvTargetTemplatePreview.text = "Find a user first."
            return
        }
        saveTemplate("adminSetUserTemplate", mapOf("uid" to uid),
            binding.etTargetTemplateText, binding.etTargetTemplateImageUrl, binding.tvTargetTemplatePreview)
    }

    private fun saveDefaultTemplate() = saveTemplate("adminSetDefaultTemplate", emptyMap(),
        binding.etDefaultTemplateText, binding.etDefaultTemplateImageUrl, binding.tvDefaultTemplatePreview)

    /**
     * The target and default templates both go through here. extra carries "uid" for the target
     * and is empty for the default.
     */
    private fun saveTemplate(name: String, extra: Map<String, Any>, etText: EditText, etImageUrl: EditText, out: TextView) {
        val text = etText.text.toString().trim()
        if (text.isBlank()) {
            out.text = "Enter the template text."
            return
        }
        val imageUrl = etImageUrl.text.toString().trim()
        // A blank image URL is still sent, as an empty string, and the preview shows "none".
        call(name, extra + mapOf("text" to text, "imageUrl" to imageUrl), out) {
            out.text = "Saved:\n$text\nimage: ${imageUrl.ifBlank { "none" }}"
        }
    }

    private fun clearTargetDeviceBinding() {
        val uid = targetUid
        if (uid == null) {
            binding.tvTargetInfo.text = "Find a user first."
            return
        }
        call("adminClearDeviceBinding", mapOf("uid" to uid), binding.tvTargetInfo) {
            // On success the text shows a fixed not-bound line instead of querying the user again.
            binding.tvTargetInfo.text = "uid: $uid\ndevice: not bound (binding cleared)"
        }
    }

    private fun uploadTemplateImage(bytes: ByteArray, etImageUrl: EditText, out: TextView) {
        // NO_WRAP gives a single line of base64 with no line breaks.
        val data = mapOf("imageBase64" to Base64.encodeToString(bytes, Base64.NO_WRAP))
        call("adminUploadTemplateImage", data, out) {
            // The returned URL only fills the field. The template uses it only once Save is
            // pressed.
            etImageUrl.setText(it["imageUrl"]?.toString().orEmpty())
            out.text = "Image uploaded (${bytes.size} bytes)"
        }
    }

    // --------------------
    // Local worker debug and MMS test send
    // --------------------

    private fun applyLocalWorkerPrefs(): Unit = with(binding) {
        val text = etLocalAutoReplyText.text.toString().trim()
        if (text.isBlank()) {
            tvLocalAutoReplyInfo.text = "Enter a reply text."
            return
        }
        val image = File(filesDir, LOCAL_IMAGE_FILE)
        val editor = prefs.edit().putString(AfterCallWorker.KEY_TEMPLATE_TEXT, text)
        // File.length() is 0 for a missing file, so a missing or empty local image removes the key
        // instead of naming a file.
        if (image.length() > 0L) {
            editor.putString(AfterCallWorker.KEY_AUTO_MMS_IMAGE_FILE, LOCAL_IMAGE_FILE)
        } else {
            editor.remove(AfterCallWorker.KEY_AUTO_MMS_IMAGE_FILE)
        }
        editor.apply()
        tvLocalAutoReplyInfo.text = "Applied: $text\nimage: ${if (image.length() > 0L) "${image.length()} bytes" else "none"}"
    }

    private fun forceAutoSendPrefs() {
        // All triggers are turned on, the cooldown is set to EVERY and quiet hours are turned off.
        // The template text, the image key and QUIET_HOURS_BLOCKS are left as they are.
        prefs.edit()
            .putBoolean(AfterCallWorker.KEY_AUTO_SEND_ENABLED, true)
            .putBoolean(AfterCallWorker.KEY_SEND_INCOMING, true)
            .putBoolean(AfterCallWorker.KEY_SEND_OUTGOING, true)
            .putBoolean(AfterCallWorker.KEY_SEND_MISSED, true)
            .putString(AfterCallWorker.KEY_COOLDOWN, "EVERY")
            .putBoolean(AfterCallWorker.KEY_QUIET_HOURS_ENABLED, false)
            .apply()
        dumpPrefs()
    }

    private fun dumpPrefs() {
        // Entries are sorted by key so the dump's order is stable from run to run.
        binding.tvAutoSendPrefsLog.text = prefs.all.toSortedMap().entries.joinToString("\n") { "${it.key}=${it.value}" }
    }

    private fun sendTestMms(): Unit = with(binding) {
        val to = etMmsTo.text.toString().trim()
        val image = mmsImage
        if (to.isBlank() || image == null) {
            tvMmsPocLog.text = "Enter a number and pick an image."
            return
        }
        // MmsSender's Boolean result decides which message is shown.
        val ok = MmsSender.sendTextWithJpeg(this@MainActivity, to, etMmsText.text.toString(), image)
        tvMmsPocLog.text = if (ok) "MMS accepted for sending to $to" else "MMS not accepted"
    }

    // --------------------
    // Image picking
    // --------------------

    private fun pickImage(requestCode: Int) {
        // The request code goes out with the picker and comes back in onActivityResult to route
        // the picked bytes.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // If the picker was cancelled or returned no URI, nothing happens and no message is shown.
        if (resultCode != RESULT_OK || uri == null) return
        // A null stream makes !! throw inside runCatching, so a null stream and any read error
        // both end in the message below.
        val bytes = runCatching { contentResolver.openInputStream(uri)!!.use { it.readBytes() } }.getOrNull()
        if (bytes == null) {
            binding.tvStatus.text = "Could not read the picked image."
            return
        }
        with(binding) {
            // Unknown codes are ignored. The two template image codes upload the bytes at once
            // through uploadTemplateImage.
            when (requestCode) {
                REQ_LOCAL_IMAGE -> {
                    // This replaces any earlier local image. The worker uses it only after
                    // applyLocalWorkerPrefs writes its name to the prefs.
                    File(filesDir, LOCAL_IMAGE_FILE).writeBytes(bytes)
                    tvLocalAutoReplyInfo.text = "Local image: ${bytes.size} bytes"
                }
                REQ_MMS_IMAGE -> {
                    mmsImage = bytes
                    tvMmsPocLog.text = "MMS image: ${bytes.size} bytes"
                }
                REQ_TARGET_IMAGE -> uploadTemplateImage(bytes, etTargetTemplateImageUrl, tvTargetTemplatePreview)
                REQ_DEFAULT_IMAGE -> uploadTemplateImage(bytes, etDefaultTemplateImageUrl, tvDefaultTemplatePreview)
            }
        }
    }
}
